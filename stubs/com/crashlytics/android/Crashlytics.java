/*
 * Stand-in for the crash reporter's custom keys: logged, sent nowhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setString(String key, String value) {
        // Crashlytics attaches the key to crash reports; this stub only logs it.
        Log.v("crash-keys", key + " = " + value);
    }
}
