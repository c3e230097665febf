/*
 * Gets the real time from public NTP pool hosts on one shared background thread, then keeps it in
 * two volatile fields that any thread can read. A fetch stores the time it measured and its
 * difference from the device clock. The getters use these to return either that snapshot or a live
 * time corrected by the offset. Callers start a fetch first; until one succeeds the getters return
 * -1.
 */
package com.doodlemobile.helper.time;

import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * update the time from the host list several times until success
 *
 */
public class DDServerTime {

    private static String TAG="DoodleTime: ";
    /**
     * -1 marks "never synced"; isSuccess and getServerTimeUpdated test for it.
     */
    private static volatile long mServerTime = -1L;
    private static volatile long mOffset = -1L;
    /**
     * A single worker thread runs fetches one at a time, so overlapping requests queue rather than
     * race.
     */
    private static final ScheduledExecutorService mTimeQueue = Executors.newSingleThreadScheduledExecutor();
    
    /**
     * The timer will return the synced server time, if failed will return -1, else will return the correct time(ms)
     * you need to call fetchNetworkTimeMultiHost() or fetchNetworkTime() before using this timer
     * @return current/updated current time in milliseconds from 01/01/1970 UTC.
     */
    public static long getServerTime() {
    	// Holds the time as measured during the fetch; it does not advance afterward.
    	return mServerTime;
    }
    
    public static long getServerTimeUpdated() {	
    	if(mServerTime == -1)
    		return -1;
    	
    	// Adds the stored offset to the current device time, so the result keeps moving. Example:
    	// an offset of +3000 with a device time of 1000000 gives 1003000.
    	return System.currentTimeMillis() + mOffset;
    }
    
    public static long getServerTimeOffset(){
    	// Returns -1 until a fetch succeeds; isSuccess tells that state apart from a real offset.
    	return mOffset;
    }
    
    public static boolean isSuccess() {
    	return mServerTime != -1;
    }
    
    // pool list that you will use to fetch the online time. You can change or add more hosts
    static String[] pools = {
    		"0.pool.ntp.org",
			"1.pool.ntp.org",
			"2.pool.ntp.org",
			"3.pool.ntp.org",
			"0.uk.pool.ntp.org",
			"0.us.pool.ntp.org",
			"asia.pool.ntp.org",
			"europe.pool.ntp.org",
			"north-america.pool.ntp.org",
			"south-america.pool.ntp.org",
			"oceania.pool.ntp.org",
			"africa.pool.ntp.org",
	};

    /**
     * Tries every host in order, stopping at the first answer. Success calls the callback once.
     * Failure is reported only after all passes fail, and an exception ends the task without any
     * callback.
     */
    public static void fetchNetworkTimeMultiHost(final DDServerTimeCallBack callback){
        mTimeQueue.execute(new Runnable() {
            public void run() {
                try {
                    System.out.println(TAG + " start get time");
                    SntpClient client = new SntpClient();
                    boolean fetchSuccess = false;
                    // There are up to five passes over the host list, with per-host timeouts of
                    // 2000, 3000, 4000, 5000 and 6000 ms.
                    int freq = 5;
                    int timeout = 2000;

                    do {
                        for (String host : pools) {

                            System.out.println(TAG + " fetch time from: " + host);

                            if (client.requestTime(host, timeout)) {
                                // Adds the time that has passed since the client's reference
                                // point, measured on the elapsed-realtime clock, to the NTP time.
                                // This gives the current time independent of device wall-clock
                                // changes.
                                long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                                long sysTime = System.currentTimeMillis();

                                mServerTime = now;
                                mOffset = now - sysTime;
                                if (callback != null) callback.onTimeReceiveSuccess(now);
                                System.out.println(TAG + " host: " + host + ", now: " + now + ", round trip: " + client.getRoundTripTime() + "ms");
                                fetchSuccess = true;
                                // Leaves the host loop only; the do-while condition then ends the
                                // retries.
                                break;
                            } else {
                                System.out.println(TAG + " fetch timeout");
                            }
                        }

                        timeout += 1000;
                        freq--;

                        if (freq <= 0) break;
                    } while (!fetchSuccess);

                    System.out.println(TAG + " end get time fetchSuccess=" + fetchSuccess);
                    if (!fetchSuccess) {
                        if (callback != null) callback.onTimeReceiveFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Fetches the time once from the first pool host; the callback, if any, is told about success or failure.
     * @param callback
     */
    public static void fetchNetworkTime(final DDServerTimeCallBack callback) {

        mTimeQueue.execute(new Runnable() {
            public void run() {
                try {
                    long now;
                    SntpClient client = new SntpClient();
                    // Makes a single attempt against the first host with a 3000 ms timeout, with
                    // no retries.
                    if (client.requestTime(pools[0], 3000)) {
                        now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                        long sysTime = System.currentTimeMillis();
                        mServerTime = now;
                        mOffset = now - sysTime;
                        if (callback != null) callback.onTimeReceiveSuccess(now);
                        System.out.println(TAG + "host: " + pools[0] + ", now: " + now + ", round trip: " + client.getRoundTripTime() + "ms");
                    } else {
                        if (callback != null) callback.onTimeReceiveFailed();
                        System.out.println(TAG + "host: " + pools[0] + " - connection timeout..");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    
}
