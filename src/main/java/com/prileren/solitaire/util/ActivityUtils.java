/*
 * Maps the app's three orientation settings onto Activity.setRequestedOrientation, choosing
 * sensor-aware modes where the platform level supports them.
 */
package com.prileren.solitaire.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

public class ActivityUtils {
    /**
     * Setting values stored by the app; they are not ActivityInfo constants themselves.
     */
    public final static int ORIENTATION_AUTO      = 0;
    public final static int ORIENTATION_PORTRAIT  = 1;
    public final static int ORIENTATION_LANDSCAPE = 2;

    public static void setOrientation(Activity activity, int orientation) {
        switch (orientation) {
        case ORIENTATION_AUTO:
            // API 9 added the full-sensor and sensor-portrait/landscape modes; older devices fall
            // back to the plain ones. Unknown values leave the orientation unchanged.
            activity.setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
        case ORIENTATION_PORTRAIT:
            activity.setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        case ORIENTATION_LANDSCAPE:
            activity.setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        }
    }
}
