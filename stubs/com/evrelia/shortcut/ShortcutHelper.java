/*
 * Small working replacement for the shortcut library: asks the launcher once for a shortcut that
 * starts the app, marked so that ShortcutRecorder can tell such starts apart.
 */
package com.evrelia.shortcut;

import android.content.Context;
import android.content.Intent;

import com.obmeren.util.AppPrefs;

public class ShortcutHelper {
    static final String EXTRA_FROM_SHORTCUT = "from_shortcut";

    public static void requestShortcut(Context context) {
        if (AppPrefs.isShortcutCreated()) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        launch.putExtra(EXTRA_FROM_SHORTCUT, true);
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()));
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
        AppPrefs.markShortcutCreated();
    }
}
