/*
 * Hosts one game, of the type taken from the intent (Game.SOLITAIRE when the extra is absent), on
 * a SolitaireView. Options is initialised before the game is built. The game is then loaded from a
 * private file named after its type or dealt fresh, is saved again on each pause, and the view's
 * bitmaps and sounds are released on destroy. The screen also listens for preference changes to
 * follow the orientation option, lets the back key undo while that option is set, and shows an
 * interstitial ad unless adfree is set.
 */
package com.prileren.solitaire;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prileren.solitaire.game.Game;
import com.prileren.solitaire.util.ActivityUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The game screen for the type in the "type" extra (1 Klondike, 2 FreeCell, 3 Spider). The game
 * is saved when the screen pauses and restored when it opens again.
 */
public class Solitaire extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String TAG = "Solitaire";

	private int type;
	private SolitaireView view;
	private Messager messager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Before any game is built: SolitaireGame and SpiderGame read Options as they are created.
		Options.init(this);
		Options.addListener(this);
		ActivityUtils.setOrientation(this, Options.orientation);
		Sound.volumeControl(this);
		messager = new Messager(this);

		type = getIntent().getIntExtra("type", Game.SOLITAIRE);
		view = new SolitaireView(this);
		Game game = loadGame();
		view.setGame(game != null ? game : Game.newGame(type, view));
		setContentView(view);
	}

	/**
	 * There is one save file per game type, so the three kinds of game never overwrite each other:
	 * type 2 is stored in game_2.
	 */
	private String saveFile()
	{
		return "game_" + type;
	}

	private Game loadGame()
	{
		// A missing file, or any IOException while reading, yields null, and onCreate then deals a
		// new game instead.
		try(ObjectInputStream in = new ObjectInputStream(openFileInput(saveFile())))
		{
			return Game.load(in, view);
		}
		catch(IOException e)
		{
			// No saved game of this type
			return null;
		}
	}

	/**
	 * A won game is not kept, so the next visit starts a new one.
	 */
	private void saveGame(Game game)
	{
		if(game.isCompleted())
		{
			deleteFile(saveFile());
			return;
		}

		// MODE_PRIVATE replaces the previous save of this type rather than appending to it.
		try(ObjectOutputStream out = new ObjectOutputStream(openFileOutput(saveFile(), MODE_PRIVATE)))
		{
			game.save(out);
		}
		catch(IOException e)
		{
			Log.w(TAG, "save game failed", e);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, Keys.FLURRY_API_KEY);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		view.getGame().onResume();
	}

	@Override
	protected void onPause()
	{
		Game game = view.getGame();
		game.onPause();
		saveGame(game);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		messager.hide();
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Options.removeListener(this);
		view.recycle();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed as an undo only while the option is on; otherwise the default handling
		// runs, which finishes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && Options.back_button_undo)
		{
			view.getGame().undo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showMessage(CharSequence message)
	{
		messager.show(message);
	}

	public void showGoogleAd()
	{
		if(Options.getBoolean("adfree", false))
		{
			return;
		}

		// The ad is shown as soon as it loads; a failed load does nothing, since only onAdLoaded
		// is overridden.
		InterstitialAd.load(this, Keys.ADMOB_SECOND_ID, new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback()
				{
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd)
					{
						interstitialAd.show(Solitaire.this);
					}
				});
	}

	// Listen setting changes
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if("orientation".equals(key))
		{
			ActivityUtils.setOrientation(this, Options.orientation);
		}
	}
}
