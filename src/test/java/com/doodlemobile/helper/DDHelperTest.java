/*
 * Robolectric tests for DDHelper. They cover fetching the server time from a local time service,
 * the daily-bonus day count across seven days and after a gap, the rating and network-settings
 * intents, and the network check. The server-time test binds port 80 on the loopback address,
 * first for a TimeService and then for a server whose answer carries no date.
 */
package com.doodlemobile.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.prileren.solitaire.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import timeservers.TimeService;

@RunWith(RobolectricTestRunner.class)
public class DDHelperTest {
	/**
	 * One day in seconds; the bonus calls here work in seconds, not milliseconds.
	 */
	private static final long DAY = 86400;

	/**
	 * Blocks up to 20 s for the listener's single answer; Long.MIN_VALUE marks no answer at all,
	 * and no assertion here accepts it.
	 */
	private static long fetchServerTime() throws InterruptedException {
		BlockingQueue<Long> times = new LinkedBlockingQueue<>();
		DDHelper.fetchServerTime(true, times::add);
		Long time = times.poll(20, TimeUnit.SECONDS);
		return time == null ? Long.MIN_VALUE : time;
	}

	@Test
	public void fetchServerTimeGivesTheServicesDateOrMinusOneWithoutIt() throws Exception {
		TimeService service = new TimeService(80);
		try {
			// The service's time is compared in seconds and must be within 5 s of the local clock.
			long now = System.currentTimeMillis() / 1000;
			long time = fetchServerTime();
			assertTrue("got " + time, Math.abs(time - now) <= 5);
		} finally {
			service.stop();
		}

		// Port 80 again, once the first service has stopped, so the same fetch reaches this server
		// instead.
		HttpServer noDate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		noDate.createContext("/gettime/", exchange -> {
			// A 200 answer whose body carries no time, which the listener must report as -1.
			byte[] body = "{\"status\":\"ok\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		noDate.start();
		try {
			assertEquals(-1, fetchServerTime());
		} finally {
			noDate.stop(0);
		}
	}

	@Test
	public void dailyBonusContinuesWrapsAfterSevenDaysAndResetsAfterAGap() {
		Context context = RuntimeEnvironment.getApplication();
		DDHelper.initDailyBonus(context);
		// Day 20000 plus one hour, in seconds, so each later claim falls a whole number of days
		// after the first.
		long start = 20000 * DAY + 3600;
		DDHelper.SetBonusDay(context, start);
		assertEquals(0, DDHelper.GetBonusAlreadyGet());
		// Ten minutes after a claim is too soon, which gives -1.
		assertEquals(-1, DDHelper.GetBonusDayCount(start + 600));

		for (int day = 1; day <= 6; day++) {
			// Each claim made one day after the last counts up by one, from 1 through 6.
			assertEquals(day, DDHelper.GetBonusDayCount(start + day * DAY));
			DDHelper.SetBonusDay(context, start + day * DAY);
		}
		assertEquals(-1, DDHelper.GetBonusDayCount(start + 6 * DAY + 60));
		// Seven days after the start, with six claims in between, the count wraps back to 0.
		assertEquals(0, DDHelper.GetBonusDayCount(start + 7 * DAY));

		// Re-initialising from the stored preferences recovers the six days already claimed.
		DDHelper.initDailyBonus(context);
		assertEquals(6, DDHelper.GetBonusAlreadyGet());

		// A three-day gap since the claim on day 6 resets the count to 0, and claiming then clears
		// the stored days.
		assertEquals(0, DDHelper.GetBonusDayCount(start + 9 * DAY));
		DDHelper.SetBonusDay(context, start + 9 * DAY);
		assertEquals(0, DDHelper.GetBonusAlreadyGet());
		assertEquals(1, DDHelper.GetBonusDayCount(start + 10 * DAY));
	}

	@Test
	public void ratingAndNetworkSettingsStartTheirScreens() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DDHelper.rating(activity);
		assertEquals("market://details?id=com.prileren.solitaire",
				shadowOf(activity).getNextStartedActivity().getDataString());

		DDHelper.openNetwork(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is run on the main looper, so the looper is idled before the started
		// activity is checked.
		TestSupport.idle(0);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void networkIsAvailableOnlyWithAnActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(DDHelper.isNetworkAvailable(context));

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the check fails, and a null context also gives false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(DDHelper.isNetworkAvailable(context));
		assertFalse(DDHelper.isNetworkAvailable(null));
	}
}
