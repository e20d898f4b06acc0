/*
 * Small working replacement for the common library's preferences, over SharedPreferences.
 */
package com.evrelia.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static final PrefsManager INSTANCE = new PrefsManager();
    private SharedPreferences prefs;

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
