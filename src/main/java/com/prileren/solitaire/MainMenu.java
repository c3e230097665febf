/*
 * Runs the launcher screen: a fresh start shows a loading image for three seconds, then inflates
 * the portrait menu, scales its buttons and artwork to the screen, slides them in and shows an
 * interstitial ad if one has loaded; a restored start goes straight to the menu. Clicks start one
 * of three games, open settings, toggle sound or open the store page. Settings come from the
 * static Options class, which reloads its fields on each preference change and then forwards the
 * event here, so the sound icon and first-play flags follow edits made on other screens. Games are
 * started for a result so that a game can close the menu too.
 */
package com.prileren.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prileren.solitaire.game.Game;

public class MainMenu extends Activity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String TAG = "MainMenu";
	
	/**
	 * Unscaled width shared by every entry in views; adjustLayout multiplies it by the scale
	 * factor.
	 */
	private static final int viewDefaultWidth = 288;
	/**
	 * Unscaled heights matched by index to views (solitaire, freecell, spider buttons, cards,
	 * cards_box); setupAnimation also adds each one to the animation length in milliseconds.
	 */
	private static final int[] viewDefaultHeight = { 428, 352, 279, 195, 143, 87 };

	/**
	 * Milliseconds the loading image stays up before loadingFinished builds the menu.
	 */
	private static final int LOADING_TIME = 3000;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that instance, so an
	 * older instance's teardown cannot clear a newer one.
	 */
	public static MainMenu mainMenu = null;

	/**
	 * True while the loading image is up; onStart reads it to skip setupAnimation before views
	 * exists.
	 */
	private volatile boolean loading = false;
	private boolean hideFullScreen = false;
	
	private View mainMenuView_port;
	private ImageButton soundButton;
	private ImageButton rateButton;
	private ImageButton solitaireButton;
	private ImageButton freecellButton;
	private ImageButton spiderButton;
	private ImageButton settingsButton;
	/**
	 * Filled by adjustLayout and null until then, so setupAnimation must not run first.
	 */
	private View[] views;
	/**
	 * Null until the load callback succeeds, and nulled again after dismissal or a failed show, so
	 * a loaded ad is shown at most once.
	 */
	private InterstitialAd interstitialAd_first;

	private AdRequest adRequest = new AdRequest.Builder().build();

	// Sounds
	private Sound buttonSound;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainMenu = this;

		// Options.init must come before addListener and any Options read, since its preferences
		// are null until init runs.
		Options.init(this);
		Options.addListener(this);

		// Check if was creating before, true means yes
		boolean loaded = savedInstanceState != null ? savedInstanceState.getBoolean("loaded") : false;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// "loaded" is written by onSaveInstanceState, so a recreated activity skips the loading
		// screen.
		if(loaded)
		{
			adjustLayout();
		}
		else
		{
			// Set before the delayed post; onStart runs after onCreate and would otherwise animate
			// views that do not exist yet.
			loading = true;

			View view = new View(this);
			view.setBackgroundResource(R.drawable.main_menu_loading);
			setContentView(view);

			// The Handler is tied to the main thread, so loadingFinished runs there after
			// LOADING_TIME; it checks isFinishing because the activity may close during the wait.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					loadingFinished();
				}
			}, LOADING_TIME);
		}

		Sound.volumeControl(this);
		buttonSound = Sound.create(this, R.raw.sound_button);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});

		// The load finishes asynchronously; if it completes after loadingFinished has run, no
		// interstitial is shown on this pass.
		InterstitialAd.load(this,
				"YOUR_ADMOB_INTERSTITIAL_UNIT_ID",
				new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd)
					{
						Log.i(TAG, "onAdLoaded");
						MainMenu.this.interstitialAd_first = interstitialAd;

						MainMenu.this.interstitialAd_first.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdClicked() {
								// Called when a click is recorded for an ad.
								Log.d(TAG, "Ad was clicked.");
							}

							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when ad is dismissed.
								// Set the ad reference to null so you don't show the ad a second time.
								Log.d(TAG, "Ad dismissed fullscreen content.");
								MainMenu.this.interstitialAd_first = null;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when ad fails to show.
								Log.e(TAG, "Ad failed to show fullscreen content.");
								MainMenu.this.interstitialAd_first = null;
							}

							@Override
							public void onAdImpression() {
								// Called when an impression is recorded for an ad.
								Log.d(TAG, "Ad recorded an impression.");
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when ad is shown.
								Log.d(TAG, "Ad showed fullscreen content.");
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError)
					{
						Log.d(TAG, loadAdError.toString());
						MainMenu.this.interstitialAd_first = null;
					}
				});

		StaticStore.initStore(this);
	}


	/**
	 * Clears the banner's child views; the AdView itself stays in the layout.
	 */
	public void removeadview()
	{
		AdView adview = findViewById(R.id.admobbanner);
		adview.removeAllViews();
	}

	/**
	 * Does nothing when "adfree" is set or no ad has loaded yet.
	 */
	private void showGoogleAd()
	{
		boolean adfree = Options.getBoolean("adfree", false);

		System.out.println(adfree);

		if (adfree) return;

		if(interstitialAd_first != null)
		{
			interstitialAd_first.show(this);
		}
	}

	/**
	 * Builds and animates the menu unless the activity is closing; loading is reset in both cases.
	 */
	private void loadingFinished()
	{
		if(!isFinishing())
		{
			adjustLayout();
			setupAnimation();

			// Writes only while the flag is still true, since each set commits and notifies every
			// Options listener.
			if(Options.getBoolean("first_play", true))
			{
				Options.set("first_play", false);
			}

			boolean adfree = Options.getBoolean("adfree", false);

			System.out.println(adfree);

			if (!adfree)
				showGoogleAd();
		}

		loading = false;
	}

	/**
	 * Adjust layout base on screen size and add listeners to each button.
	 */
	@SuppressWarnings("deprecation")
	private void adjustLayout()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Swaps so width is always the shorter side, matching the forced portrait layout even when
		// the display reports landscape sizes.
		if(width > height)
		{
			int tmp = width;
			width = height;
			height = tmp;
		}

		// Inflated once and reused by later calls; if inflation throws, the process exits.
		if(mainMenuView_port == null)
		{
			try
			{
				mainMenuView_port = getLayoutInflater().inflate(R.layout.main_menu_port, null);
			}
			catch(Throwable t)
			{
				Log.w(TAG, "inflate failed, exit...", t);
				System.exit(1);
			}
		}

		setContentView(mainMenuView_port);

		// Scale is the smaller of height/800 and 70% of width over 288. For 720x1280: 1280/800 =
		// 1.6 and 720*0.7/288 = 1.75, so scale is 1.6, each view is round(460.8) = 461 px wide and
		// the solitaire button round(684.8) = 685 px high.
		float scaleHeight = height / 800f;
		float maxScaleWidth = width * 0.7f / viewDefaultWidth;
		float scale = maxScaleWidth < scaleHeight ? maxScaleWidth : scaleHeight;

		soundButton = findViewById(R.id.sound_button);
		rateButton = findViewById(R.id.rate_button);
		solitaireButton = findViewById(R.id.solitaire_button);
		freecellButton = findViewById(R.id.freecell_button);
		spiderButton = findViewById(R.id.spider_button);
		settingsButton = findViewById(R.id.settings_button);


		final View cards = findViewById(R.id.cards);
		final View cards_box = findViewById(R.id.cards_box);

		soundButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		solitaireButton.setOnClickListener(this);
		freecellButton.setOnClickListener(this);
		spiderButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);

		// With adfree the banner is emptied; otherwise it is loaded only above API level 10.
		boolean adfree = Options.getBoolean("adfree", false);

		if (adfree)
			removeadview();
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			((AdView) findViewById(R.id.admobbanner)).loadAd(adRequest);
		}

		// Needs soundButton, so it follows the findViewById calls.
		soundChanged();

		// Order must match viewDefaultHeight, which is indexed by position.
		views = new View[] { solitaireButton, freecellButton, spiderButton, cards, cards_box };

		Log.d(TAG, "width=" + width + ", height=" + height);
		Log.d(TAG, "scale=" + scale);

		int currentWidth = Math.round(viewDefaultWidth * scale);
		for(int i = 0; i < views.length; ++i)
		{
			View view = views[i];
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Layout params are edited in place on each view.
			params.width = currentWidth;
			params.height = Math.round(viewDefaultHeight[i] * scale);
		}
	}

	/**
	 * Requires adjustLayout first, since it reads views and their scaled heights.
	 */
	private void setupAnimation()
	{
		@SuppressWarnings("deprecation")
		DecelerateInterpolator interpolator = new DecelerateInterpolator();

		for(int i = 0; i < views.length; ++i)
		{
			View view = views[i];
			// Each view slides up from below; the Y offset is its scaled layout height in pixels.
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, view.getLayoutParams().height, Animation.RELATIVE_TO_SELF, 0);
			// Duration grows with the view's default height: the solitaire button takes 428 + 500
			// = 928 ms, cards_box 143 + 500 = 643 ms.
			animation.setDuration(viewDefaultHeight[i] + 500);
			animation.setInterpolator(interpolator);
			view.startAnimation(animation);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, Keys.FLURRY_API_KEY);

		// Once loading is over, the slide-in replays each time the activity comes back to the
		// foreground.
		if(!loading)
		{
			setupAnimation();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before buttonSound is recycled, so no preference change can reach
		// soundChanged afterwards.
		Options.removeListener(this);
		buttonSound.recycle();
		if(mainMenu == this)
			mainMenu = null;
		super.onDestroy();

		StaticStore.destoryStore();

		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Read back in onCreate to skip the loading screen on recreation.
		outState.putBoolean("loaded", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		boolean lastSound = Options.sound;
		// XOR: the click sound plays when exactly one of "this is the sound button" and "sound was
		// on" holds. Other buttons click only with sound on; the sound button clicks only when
		// turning sound on (false ^ ... e.g. sound off, press it: true ^ false = true).
		if(v == soundButton ^ lastSound)
		{
			buttonSound.play();
		}

		if(v == soundButton)
		{
			// The commit reaches onSharedPreferenceChanged through Options, which reloads
			// Options.sound and swaps the icon via soundChanged.
			Options.set("sound", !Options.sound);
		}
		else if(v == rateButton)
		{
			rate();
			hideFullScreen = true;
		}
		else if(v == settingsButton)
		{
			Preferences.show(this, Game.NONE);
			hideFullScreen = true;
		}
		else if(v == solitaireButton)
		{
			preStartGame(Game.SOLITAIRE);
		}
		else if(v == freecellButton)
		{
			preStartGame(Game.FREECELL);
		}
		else if(v == spiderButton)
		{
			preStartGame(Game.SPIDER);
		}
	}

	private void rate()
	{
		// If no app handles the market URI, the exception is only logged.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			Log.w(TAG, e);
		}
	}

	/**
	 * On the first play of solitaire or spider a difficulty dialog appears and the game starts from
	 * its choice; otherwise the game starts at once.
	 */
	private void preStartGame(final int type)
	{
		// True means a dialog was shown and its click handler starts the game instead of the code
		// below; dismissing the dialog without a choice starts nothing.
		boolean showSetting;

		if(type == Game.SOLITAIRE)
		{
			// Solitaire
			showSetting = Options.getBoolean("solitaire_first_play", true);
			if(showSetting)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.select_difficulty_title);
				builder.setItems(R.array.solitaire_difficulties, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Index 1 stores draw_three true; every other index stores false.
						Options.set("draw_three", which == 1);
						Options.set("solitaire_first_play", false);

						startGame(type);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		else if(type == Game.SPIDER)
		{
			// Spider
			showSetting = Options.getBoolean("spider_first_play", true);
			if(showSetting)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.select_difficulty_title);
				builder.setItems(R.array.spider_difficulties, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Stored as a string because Options reads spider_suits with
						// getIntFromString; index 0 becomes "1", index 1 becomes "2".
						Options.set("spider_suits", String.valueOf(which + 1));
						Options.set("spider_first_play", false);

						startGame(type);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		else
		{
			// No difficulty selection for other games
			showSetting = false;
		}

		if(!showSetting)
		{
			startGame(type);
		}
	}

	private void startGame(int type)
	{
		Intent intent = new Intent(this, Solitaire.class);
		intent.putExtra("type", type);
		// Request code 10001 is checked in onActivityResult.
		startActivityForResult(intent, 10001);

		hideFullScreen = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult MainMenu");
		// A game returning RESULT_OK with the "exit" extra set to true closes the menu as well.
		if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
			boolean exitMain = data.getBooleanExtra("exit", false);
			if (exitMain)
				finish();
		}
	}

	// Listen setting changes
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Called by Options after its static fields are reloaded, so Options.sound is already
		// current. Picking a difficulty in settings counts as the first-play choice, so the dialog
		// in preStartGame is not shown afterwards.
		if("sound".equals(key))
		{
			soundChanged();
		}
		else if("draw_three".equals(key))
		{
			if(Options.getBoolean("solitaire_first_play", true))
			{
				Options.set("solitaire_first_play", false);
			}
		}
		else if("spider_suits".equals(key))
		{
			if(Options.getBoolean("spider_first_play", true))
			{
				Options.set("spider_first_play", false);
			}
		}
	}

	/**
	 * Uses soundButton, which adjustLayout assigns.
	 */
	private void soundChanged()
	{
		if(Options.sound)
		{
			soundButton.setImageResource(R.drawable.main_menu_sound_on);
		}
		else
		{
			soundButton.setImageResource(R.drawable.main_menu_sound_off);
		}
	}
}
