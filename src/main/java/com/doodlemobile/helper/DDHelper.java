/*
 * Collects static helpers for an Android game: opening the store page, fetching server time,
 * reading the default time zone, checking and opening network settings, and tracking a daily bonus
 * streak. The server-time helpers do their work off the calling thread: one starts an NTP fetch
 * through DDServerTime, the other posts to an HTTP endpoint on a new thread. Both report through
 * callbacks. The bonus state lives in two static fields and a private preferences file. Call
 * initDailyBonus first to load it, use GetBonusDayCount to preview a timestamp, and use
 * SetBonusDay to record it.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.doodlemobile.helper.time.DDServerTime;
import com.doodlemobile.helper.time.DDServerTimeCallBack;
import com.doodlemobile.helper.time.GetServerTimeListener;

import java.util.TimeZone;

import org.json.JSONObject;

public class DDHelper {
	private static final String TAG = "DDHelper";

	public static final String VERSION = "1.1"; 
	/**
	 * Seconds per day, so bonus timestamps must be in seconds; ts / DAY gives the whole UTC day
	 * index since the epoch.
	 */
	private static final long DAY = 86400;
	// network time for remote debug
	public static long serverTime = 0;
	/**
	 * The streak's start time and length, loaded by initDailyBonus and changed only by
	 * SetBonusDay; both stay 0 until loaded.
	 */
	private static long bonusTime = 0;
	private static int bonusCount = 0;
	private static final String FILE_DM_PREFERENCES = ".dmgames_prefs";
	private static final String BONUS_COUNT = "BonusCount";
	private static final String BONUS_TIME = "BonusTime";
	// get network time url
	public static final String SERVER_TEST_FEATUREVIEW_TIME_URL = "http://203.0.113.10/gettime/";
	public static final String SERVER_NEW_FEATUREVIEW_TIME_URL = "http://time-service.example/gettime/";

	/**
	 * Opens the store's details page for this app's package on the UI thread; any failure is only
	 * printed.
	 */
	public static void rating(final Activity activity) {
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ activity.getPackageName()));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError error) {
						// Out-of-memory is rethrown so it is not hidden like ordinary launch
						// failures.
						error.printStackTrace();
						throw error;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// get server time
	public static void setGetServerTimeListener(
        DDServerTimeCallBack callBack) {
		// Starts the multi-host NTP fetch; the callback is invoked later on DDServerTime's worker
		// thread.
		DDServerTime.fetchNetworkTimeMultiHost(callBack);
	}
	
	// get server time, if it isRealServer, will get server time from dd server, otherwise from test dd server
	public static void fetchServerTime(final boolean isRealServer, final GetServerTimeListener getTimeListener) {
		// Runs on a new thread each call, so the listener is invoked off the caller's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String timeUrl = isRealServer ? SERVER_NEW_FEATUREVIEW_TIME_URL : SERVER_TEST_FEATUREVIEW_TIME_URL;
				String timeStr = HttpUtils.submitPostData(timeUrl, null, "utf-8");
				// A null response means no listener call at all, unlike a parse failure, which
				// reports -1.
				if (timeStr != null) {
					long timeResult = -1;
					try {
						JSONObject jsonObject = new JSONObject(timeStr);
						timeResult = jsonObject.getLong("date");
						if (getTimeListener != null) {
							getTimeListener.onServerTimeRecived(timeResult);
						}
					} catch (Exception e) {
						// Parse failures or a missing "date" key are reported as -1; a listener that
						// throws after a parsed time is not called again.
						if (getTimeListener != null && timeResult == -1) {
							getTimeListener.onServerTimeRecived(-1L);
						}
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * 获取时区，从-12到12,如-8表示GMT-8:00
	 */
	public static int getTimeZone(){
		TimeZone tz=TimeZone.getDefault();
		// Integer division truncates toward zero, so a +5:30 zone gives 5; the raw offset leaves
		// out daylight saving.
		int timeZone = tz.getRawOffset()/3600000;
		System.out.println("time_zone: "+timeZone+"  Unix TimeStamp: "+System.currentTimeMillis());
		return timeZone;
	}
	
	/**
	 * 获取距离GMT时间差距的秒数
	 */
	public static int getTimeZoneOffsetSecond(){
		TimeZone tz=TimeZone.getDefault();
		return tz.getRawOffset()/1000;
	}
	
	
	/**
	 * 获取距离GMT时间差距的毫秒数
	 */
	public static int getTimeZoneOffsetMills(){
		TimeZone tz=TimeZone.getDefault();
		return tz.getRawOffset();
	}

	public static boolean isNetworkAvailable(Context context) {
		if(context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing manager, no active network or any exception all return false.
			if (cm != null) {
				if(cm.getActiveNetworkInfo() != null) {
					return cm.getActiveNetworkInfo().isAvailable();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void openNetwork(final Activity activity) {
		if(activity == null) return;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("No network").setMessage(
					"Do you want to setup network?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = null;
								// The SDK string is parsed to pick the intent: level 14 and up
								// opens general settings, 10 and up opens wireless settings, and
								// older levels name the wireless settings activity directly.
								if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // android4.0以上
									intent = new Intent(
											Settings.ACTION_SETTINGS);
								} else if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD_MR1) { // android2.3以上
									intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
								} else {
									intent = new Intent();
									intent.setComponent(new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings"));
									intent.setAction("android.intent.action.VIEW");
								}
								activity.startActivity(intent);
							} catch (Exception e) {
								Log.w(TAG,"open network settings failed, please check...");
								e.printStackTrace();
							}
						}
					}).setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	

	/**
	 * Must run before the bonus methods, or they work from the zero defaults instead of the saved
	 * streak; it also resets serverTime to 0.
	 */
	public static void initDailyBonus(Context mContext) {
		SharedPreferences preferences = mContext
				.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		bonusCount = preferences.getInt(BONUS_COUNT, 0);
		bonusTime = preferences.getLong(BONUS_TIME, 0);
		serverTime	= 0;
	}
	
	public static int GetBonusAlreadyGet() {
		return bonusCount;
	}


	/**
	 * Returns the bonus day a timestamp would earn without saving it, counting days from the
	 * streak start. Example: with the start on day 10 and bonusCount 2, day 13 gives daySpan 3 and
	 * returns 3; day 14 gives 0 (streak broken); day 12 gives -1 (already claimed).
	 */
	public static int GetBonusDayCount(long ts) {
		if (ts == -1)
			return -1;
		long daySpan = ts / DAY - bonusTime / DAY;
		if (daySpan > (bonusCount + 1)) { // more than one day
			return 0;
		} else if (daySpan == (bonusCount + 1)) { // continue
			// The modulo wraps the day number back to 0 after 6, giving a seven-day cycle.
			return (bonusCount + 1) % 7;
		} else {
			return -1;
		}
	}

	/**
	 * Records a claim using the same day arithmetic as GetBonusDayCount; -1 and already-claimed
	 * days change nothing.
	 */
	public static void SetBonusDay(Context mContext, long ts) {
		SharedPreferences preferences = mContext
				.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		if (ts == -1)
			return;
		long daySpan = ts / DAY - bonusTime / DAY;
		Log.e("BonusDay", "daySpan: " + daySpan);
		if (daySpan > (bonusCount + 1)) { // more than one day
			// A broken streak restarts at this timestamp, so later spans count from it.
			bonusCount = 0;
			bonusTime = ts;
			preferences.edit()
					.putInt(BONUS_COUNT, bonusCount).commit();
			preferences.edit()
					.putLong(BONUS_TIME, bonusTime).commit();
		} else if (daySpan == (bonusCount + 1)) { // continue
			// Pre-increment updates the field before it is stored, keeping memory and the file
			// equal; bonusTime is kept, so the next expected span grows by one.
			preferences.edit()
					.putInt(BONUS_COUNT, ++bonusCount).commit();
		}
	}
}
