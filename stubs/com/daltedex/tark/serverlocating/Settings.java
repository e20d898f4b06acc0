/*
 * Stand-in for the SDK's server settings: keeps the chosen region (1-based) in preferences.
 */
package com.daltedex.tark.serverlocating;

import android.content.Context;

import com.daltedex.business.utils.SharePreUtils;

public class Settings {
    static final String KEY_SERVER_REGION = "server_region";

    public static void setServerRegion(Context context, int region) {
        SharePreUtils.getInstance(context).putInt(KEY_SERVER_REGION, region);
    }
}
