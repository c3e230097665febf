package com.doodlemobile.helper.time;

import android.os.SystemClock;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;

/**
 * Asks one host for the time over SNTP (UDP port 123) and keeps the answer.
 */
public class SntpClient {
	private long mNtpTime;
	private long mNtpTimeReference;
	private long mRoundTripTime;

	/**
	 * Returns whether the host answered within timeoutMs; on success the getters hold its answer.
	 */
	public boolean requestTime(String host, int timeoutMs) {
		NTPUDPClient client = new NTPUDPClient();
		// Set before open(), which applies it to the socket it creates; getTime then gives up
		// after timeoutMs.
		client.setDefaultTimeout(timeoutMs);
		try {
			InetAddress address = InetAddress.getByName(host);
			client.open();
			TimeInfo info = client.getTime(address);
			// Read right after the answer so it pairs with mNtpTime. The current server time is
			// then mNtpTime + (elapsedRealtime() - mNtpTimeReference).
			long responseTicks = SystemClock.elapsedRealtime();
			info.computeDetails();
			// computeDetails leaves these null when the packet's timestamps are unusable; that
			// counts as a failure and leaves the fields unchanged.
			if (info.getOffset() == null || info.getDelay() == null) {
				return false;
			}
			// The return time is the local clock at receipt, and the offset moves it to the
			// server's clock: local 1000 with offset 250 gives 1250.
			mNtpTime = info.getReturnTime() + info.getOffset();
			mNtpTimeReference = responseTicks;
			mRoundTripTime = info.getDelay();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			client.close();
		}
	}

	/** The server's time at the answer, in milliseconds since 1970. */
	public long getNtpTime() {
		return mNtpTime;
	}

	/** SystemClock.elapsedRealtime() when the answer came. */
	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}

	/** The round trip of the request, in milliseconds. */
	public long getRoundTripTime() {
		return mRoundTripTime;
	}
}
