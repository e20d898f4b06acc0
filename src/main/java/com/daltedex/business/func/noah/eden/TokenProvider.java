package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.business.config.SettingId;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;

/**
 * Decides when the app has to activate: when no token is stored, or after an upgrade.
 */
public class TokenProvider {
    /**
     * True when an earlier activation was stored by an older version of the app.
     */
    public static boolean isUpgrade(Context context) {
        int lastVersion = SharePreUtils.getInstance(context).getIntValue(SettingId.LAST_ACTIVATE_VERSION);
        // A stored version of 0 or less means no earlier activation, which is not an upgrade;
        // stored 5 with current 6 is one.
        return lastVersion > 0 && lastVersion < Utils.getVersionCode(context);
    }

    public static void checkToken(Context context) {
        // Activates when no token is stored, whether null or empty, or after an upgrade.
        if (TextUtils.isEmpty(SharePreUtils.getInstance(context).getStringValue(SettingId.ACTIVATE_TOKEN)) || isUpgrade(context)) {
            Activator.getInstance(context).activate();
        }
    }
}
