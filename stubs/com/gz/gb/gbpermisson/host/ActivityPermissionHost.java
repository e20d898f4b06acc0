/*
 * Small working replacement for the permission library's host: the activity that asks.
 */
package com.gz.gb.gbpermisson.host;

import android.app.Activity;

public class ActivityPermissionHost {
    private final Activity activity;

    public ActivityPermissionHost(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
