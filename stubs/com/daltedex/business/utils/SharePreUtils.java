/*
 * Small working replacement for the business SDK's preferences helper, over SharedPreferences.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;

public class SharePreUtils {
    private final SharedPreferences prefs;

    private SharePreUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("bbase_settings", Context.MODE_PRIVATE);
    }

    public static SharePreUtils getInstance() {
        return getInstance(bbase.app());
    }

    public static SharePreUtils getInstance(Context context) {
        return new SharePreUtils(context);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getStringValue(SettingId id) {
        return getString(id.name(), null);
    }

    public void setStringValue(SettingId id, String value) {
        putString(id.name(), value);
    }

    public int getIntValue(SettingId id) {
        return getInt(id.name(), 0);
    }

    public void setIntValue(SettingId id, int value) {
        putInt(id.name(), value);
    }
}
