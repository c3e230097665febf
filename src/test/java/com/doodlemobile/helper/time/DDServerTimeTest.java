/*
 * Tests DDServerTime through DDHelper's callback. With a local NtpResponder on UDP port 123, the
 * reported time is close to the local clock. With only an unresolvable host in the pools, the
 * failure callback fires.
 */
package com.doodlemobile.helper.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.doodlemobile.helper.DDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import timeservers.NtpResponder;

@RunWith(RobolectricTestRunner.class)
public class DDServerTimeTest {
	/** The time reported, or Long.MIN_VALUE for a reported failure. */
	private static long fetch() throws InterruptedException {
		BlockingQueue<Long> results = new LinkedBlockingQueue<>();
		DDHelper.setGetServerTimeListener(new DDServerTimeCallBack() {
			@Override
			public void onTimeReceiveSuccess(long time) {
				results.add(time);
			}

			@Override
			public void onTimeReceiveFailed() {
				results.add(Long.MIN_VALUE);
			}
		});
		// Waits up to 30 s; on a timeout poll returns null, and unboxing it throws, which fails
		// the test.
		return results.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void theTimeComesFromTheFirstPoolHostThatAnswers() throws Exception {
		NtpResponder responder = new NtpResponder(123);
		try {
			long time = fetch();
			// NTP time is in milliseconds and must be within 2 s of the local clock.
			assertTrue("got " + time, Math.abs(time - System.currentTimeMillis()) < 2000);
			assertTrue(DDServerTime.isSuccess());
			assertTrue(Math.abs(DDServerTime.getServerTimeUpdated() - System.currentTimeMillis()) < 2000);
		} finally {
			responder.stop();
		}
	}

	@Test
	public void failureIsReportedWhenNoHostAnswers() throws Exception {
		String[] pools = DDServerTime.pools;
		// A .invalid name never resolves, so every host in the pool fails; the static field is
		// restored afterwards so later tests see the real pools.
		DDServerTime.pools = new String[] { "no-such-host.invalid" };
		try {
			assertEquals(Long.MIN_VALUE, fetch());
		} finally {
			DDServerTime.pools = pools;
		}
	}
}
