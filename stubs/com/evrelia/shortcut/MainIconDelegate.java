/*
 * Small working replacement for the shortcut library's main-icon switch. The app has one launcher
 * icon, so there is nothing to swap; the choice is recorded.
 */
package com.evrelia.shortcut;

import com.daltedex.business.bbase;

public class MainIconDelegate {
    public static void resetMainIcon(boolean notificationOn) {
        bbase.usage().record("/APP/MAIN_ICON", notificationOn ? "1" : "0");
    }
}
