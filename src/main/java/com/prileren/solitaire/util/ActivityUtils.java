package com.prileren.solitaire.util;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {
    public final static int ORIENTATION_AUTO      = 0;
    public final static int ORIENTATION_PORTRAIT  = 1;
    public final static int ORIENTATION_LANDSCAPE = 2;

    public static void setOrientation(Activity activity, int orientation) {
        switch (orientation) {
        case ORIENTATION_AUTO:
            // Raw ActivityInfo orientation constants; API 9 added the sensor variants 10, 7 and 6,
            // older devices fall back to 4, 1 and 0. Unknown values leave the orientation
            // unchanged.
            activity.setRequestedOrientation(Build.VERSION.SDK_INT >= 9 ? 10 : 4);
            break;
        case ORIENTATION_PORTRAIT:
            activity.setRequestedOrientation(Build.VERSION.SDK_INT >= 9 ? 7 : 1);
            break;
        case ORIENTATION_LANDSCAPE:
            activity.setRequestedOrientation(Build.VERSION.SDK_INT >= 9 ? 6 : 0);
            break;
        }
    }
}
