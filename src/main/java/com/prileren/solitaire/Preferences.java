/*
 * Settings screen built from the same XML that supplies Options' defaults. The caller's game type
 * decides which game categories stay: the main menu passes NONE and keeps both. It listens through
 * Options to re-apply orientation when that changes and to show a message when draw_three,
 * vegas_mode or spider_suits change. The remove-ad entry starts a purchase through StaticStore and
 * is removed once "adfree" is set.
 */
package com.prileren.solitaire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.flurry.android.FlurryAgent;
import com.prileren.solitaire.game.Game;
import com.prileren.solitaire.util.ActivityUtils;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String TAG = "Preferences";

	public static Preferences preferences;

	private Messager messager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		preferences = this;
		
		Options.init(this);
		Options.addListener(this);

		// Orientation is applied before the preference screen is built.
		updateOrientation();

		addPreferencesFromResource(R.xml.preferences);

		int type = getIntent().getIntExtra("type", Game.NONE);
		// NONE, from the main menu, keeps every category; SOLITAIRE keeps solitaire only, SPIDER
		// spider only, any other type drops both.
		if(type != Game.NONE)
		{
			PreferenceScreen screen = getPreferenceScreen();
			if (type != Game.SOLITAIRE)
			{
				screen.removePreference(findPreference("solitaire_category"));
			}
			if (type != Game.SPIDER)
			{
				screen.removePreference(findPreference("spider_category"));
			}
		}
		
		messager = new Messager(this);

		Preference removead = findPreference("removead");
		// Purchase errors are printed, not rethrown; returning true marks the click as handled.
		removead.setOnPreferenceClickListener((v) ->
		{
			System.out.println("REMOVE AD");
			try {
				StaticStore.buy(this, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		});
		removeremovead();

		StaticStore.initStore(this);
	}

	/**
	 * "adfree" is checked only here, so a purchase completed while the screen is open leaves the
	 * entry in place until it is recreated.
	 */
	public void removeremovead()
	{
		boolean adfree = Options.getBoolean("adfree", false);

		System.out.println(adfree);

		if (adfree)
			getPreferenceScreen().removePreference(findPreference("removead"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, Keys.FLURRY_API_KEY);
	}

	@Override
	protected void onStop()
	{
		// Cancels any visible message so it does not outlast the screen.
		messager.hide();

		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		Options.removeListener(this);
		if (preferences == this)
			preferences = null;
		super.onDestroy();
	}

	// Start this activity
	public static void show(Context context, int type)
	{
		Intent intent = new Intent(context, Preferences.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	// Listen setting changes
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Options has reloaded its fields before this runs, so updateOrientation reads the new
		// value.
		if("orientation".equals(key))
		{
			updateOrientation();
		}
		else if("draw_three".equals(key) ||
				"vegas_mode".equals(key) ||
				"spider_suits".equals(key))
		{
			// Display message
			messager.show(R.string.message_setting_effect);
		}
	}
	
	private void updateOrientation()
	{
		ActivityUtils.setOrientation(this, Options.orientation);
	}
}
