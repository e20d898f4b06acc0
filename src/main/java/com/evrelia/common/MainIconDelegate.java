/*
 * Application class for this app: it hands fixed configuration values to the shared base
 * application and adds shortcut handling to its startup. initExtras runs only from
 * CommonApplication.initMainProcess, so the shortcut work happens only in the main process and
 * after preferences are set up. A first launch requests a home-screen shortcut, and every
 * main-process start records a shortcut entry, both on a new background thread.
 */
package com.evrelia.common;

import android.util.Log;

import com.qrcode.barcode.reader.scanner.free.R;
import com.daltedex.business.daemon.IBBasePolling;
import com.obmeren.util.AppPrefs;
import com.evrelia.common.app.CommonApplication;
import com.evrelia.shortcut.ShortcutHelper;
import com.evrelia.shortcut.ShortcutRecorder;

import java.util.HashMap;

public class MainIconDelegate extends CommonApplication {
    private static final String TAG = "MainIconDelegate";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public IBBasePolling getBBasePolling() {
        // Both polling callbacks are empty, so the periodic and daily polling hooks do nothing for
        // this app.
        return new IBBasePolling() {
            @Override
            public void pollingAction() {

            }

            @Override
            public void pollingActionByDay(boolean init) {

            }
        };
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        // The flag is read before it is cleared, so the background thread below still sees true on
        // the first launch.
        final boolean isFirstLaunch = AppPrefs.isFirstLaunch();
        if (isFirstLaunch) {
            // The flag is cleared at once on the calling thread rather than after the request, so
            // only this start attempts the request, even if the background work fails.
            AppPrefs.setFirstLaunch(false);
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (isFirstLaunch) {
                    ShortcutHelper.requestShortcut(MainIconDelegate.this);
                }
                // Unlike the request above, this runs on every main-process start.
                ShortcutRecorder.recordShortcutEntry(MainIconDelegate.this);
            }
        })).start();
    }

    @Override
    protected int getIconResId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getApplicationId() {
        return "com.qrcode.barcode.reader.scanner.free";
    }

    @Override
    public HashMap<Integer, String> getBackupFunctionConfigs() {
        return null;
    }

    @Override
    public HashMap<Integer, String> getBackupMediationConfigs() {
        return null;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public String targetAppBuildTime() {
        return "20180709194707";
    }
}
