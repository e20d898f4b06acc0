package com.obmeren.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Setup every screen shares, done before the activity initialises: the app runs in portrait.
 */
public class ActivityHelper {
    /**
     * This holds portrait whatever way the device is turned.
     */
    public static void setup(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
