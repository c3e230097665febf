package com.doodlemobile.helper.time;

/**
 * Told the time that the time service answered, in the service's own unit, or -1 when its
 * answer could not be read.
 */
public interface GetServerTimeListener {
	/**
	 * DDHelperTest checks this time against seconds since 1970.
	 */
	void onServerTimeRecived(long time);
}
