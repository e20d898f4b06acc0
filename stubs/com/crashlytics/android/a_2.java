/*
 * Stand-in for the crash reporter's custom keys: logged, sent nowhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class a_2 {
    public static void a(String key, String value) {
        Log.v("crash-keys", key + " = " + value);
    }
}
