package com.doodlemobile.helper.time;

/**
 * Told the outcome of an NTP fetch: the server's time in milliseconds, or that no host answered.
 */
public interface DDServerTimeCallBack {
	/**
	 * time is in milliseconds since 1970, like System.currentTimeMillis().
	 */
	void onTimeReceiveSuccess(long time);

	void onTimeReceiveFailed();
}
