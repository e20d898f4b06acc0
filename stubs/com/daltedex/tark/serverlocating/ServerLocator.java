/*
 * Stand-in for the SDK's server locator: answers from the region kept by Settings.
 */
package com.daltedex.tark.serverlocating;

import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.utils.SharePreUtils;

public class ServerLocator {
    /** Nothing to set up: the region comes from Settings. */
    public static void initialize(ServerLocatorAssist assist) {
    }

    /** The kept region, 1-based; 0 when none was chosen. */
    public static int getServerRegion(boolean fromSettings) {
        return SharePreUtils.getInstance().getInt(Settings.KEY_SERVER_REGION, 0);
    }

    public static String getServerAddress() {
        int region = getServerRegion(true);
        return ServerRegion.values()[region == 0 ? 0 : region - 1].getServerAddress();
    }

    public static void recordServerRegion(boolean success) {
        if (getServerRegion(true) == 0) {
            SharePreUtils.getInstance().putInt(Settings.KEY_SERVER_REGION, ServerRegion.GLOBAL.ordinal() + 1);
        }
    }
}
