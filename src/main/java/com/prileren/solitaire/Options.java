/*
 * Holds settings as static fields mirrored from the default SharedPreferences. init must run
 * first: it applies XML defaults once, registers one internal listener and loads every field.
 * After that, each change reloads all fields and then forwards the event to the registered
 * listeners, so they read fresh values. Getters log errors and return the default instead of
 * throwing, and each set commits at once.
 */
package com.prileren.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Options
{
	public static final String TAG = "Options";

	// Not real options
	private static SharedPreferences prefs;

	// General
	public static boolean sound;
	public static int orientation;
	public static int background;
	public static int card_back;
	public static boolean back_button_undo;

	// Solitaire
	public static boolean draw_three;
	public static boolean vegas_mode;
	public static boolean vegas_cumulative;
	public static int vegas_money;

	// Spider
	public static int spider_suits;
	public static boolean spider_restricted_deal;

	/**
	 * Kept in a static field because SharedPreferences holds registered listeners weakly; an
	 * unreferenced listener could be collected and stop firing.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			// Reload prefs for setting changed
			loadPrefs(key);

			// Call listeners
			for(OnSharedPreferenceChangeListener listener : listeners)
			{
				listener.onSharedPreferenceChanged(sharedPreferences, key);
			}
		}
	};

	/**
	 * A copy-on-write list lets a listener add or remove itself while the forwarding loop
	 * iterates.
	 */
	private static List<SharedPreferences.OnSharedPreferenceChangeListener> listeners =
		new CopyOnWriteArrayList<OnSharedPreferenceChangeListener>();

	public static void init(Context context)
	{
		// Only the first call does work; later calls from other activities reuse the same
		// preferences.
		if(prefs == null)
		{
			// With readAgain false, defaults from the XML are applied only once.
			PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.registerOnSharedPreferenceChangeListener(listener);
			loadPrefs();
		}
	}

	public static SharedPreferences getSharedPreferences()
	{
		return prefs;
	}

	// Load all prefs
	private static void loadPrefs()
	{
		background = getIntFromString("background", 0);
		card_back = getIntFromString("card_back", 0);

		orientation = getIntFromString("orientation", 0);

		sound = getBoolean("sound", true);

		back_button_undo = getBoolean("back_button_undo", false);

		// Solitaire
		draw_three = getBoolean("draw_three", true);
		vegas_mode = getBoolean("vegas_mode", false);
		vegas_cumulative = getBoolean("vegas_cumulative", false);

		// The key name comes from Statistics.vegas_money; a missing value reads as 0.
		vegas_money = getInt(Statistics.vegas_money);

		// Spider
		spider_suits = getIntFromString("spider_suits", 2);
		spider_restricted_deal = getBoolean("spider_restricted_deal", true);
	}

	// Reloads all prefs, whatever the key
	private static void loadPrefs(String key)
	{
		loadPrefs();
	}

	/**
	 * For settings stored as strings: "2" gives 2, while a non-numeric string or a value of
	 * another type is logged and def returned.
	 */
	private static int getIntFromString(String key, int def)
	{
		try
		{
			return Integer.valueOf(prefs.getString(key, String.valueOf(def)));
		}
		catch(Exception e)
		{
			// Do not crash whole app
			Log.w(TAG, e);
		}

		return def;
	}

	public static boolean getBoolean(String key, boolean def)
	{
		try
		{
			return prefs.getBoolean(key, def);
		}
		catch(Exception e)
		{
			// Do not crash whole app
			Log.w(TAG, e);
		}

		return def;
	}

	public static int getInt(String key)
	{
		return getInt(key, 0);
	}

	public static int getInt(String key, int def)
	{
		try
		{
			return prefs.getInt(key, def);
		}
		catch(Exception e)
		{
			// Do not crash whole app
			Log.w(TAG, e);
		}

		return def;
	}


	public static void addListener(OnSharedPreferenceChangeListener listener)
	{
		listeners.add(listener);
	}

	public static void removeListener(OnSharedPreferenceChangeListener listener)
	{
		listeners.remove(listener);
	}

	public static Editor edit()
	{
		return prefs.edit();
	}

	public static void set(String key, boolean value)
	{
		// commit writes synchronously, so the next read sees the new value.
		edit().putBoolean(key, value).commit();
	}

	public static void set(String key, int value)
	{
		edit().putInt(key, value).commit();
	}

	public static void set(String key, String value)
	{
		edit().putString(key, value).commit();
	}
}
