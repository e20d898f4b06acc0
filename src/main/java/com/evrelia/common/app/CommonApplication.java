/*
 * Base Application that does its shared setup only in the app's main process. onCreate calls
 * initMainProcess, which leaves at once when the process name is unknown or differs from the
 * package name. Otherwise it runs the base-library setup, then initializes the shared preferences
 * store, then the initExtras hook. That order means a subclass's initExtras can already use the
 * preferences.
 */
package com.evrelia.common.app;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.base.BBaseDaemonApplication;
import com.daltedex.business.bbase;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evrelia.common.prefs.PrefsManager;

public abstract class CommonApplication extends BBaseDaemonApplication implements IBConfig {
    @Override
    public void onCreate() {
        super.onCreate();
        initMainProcess();
    }

    private void initMainProcess() {
        String processName = Utils.getProcessName(this, android.os.Process.myPid());
        logMessage("initMainProcess0 " + processName);
        // An empty or null name means the process cannot be identified, so setup is skipped rather
        // than risked in the wrong process.
        if (TextUtils.isEmpty(processName)) return;
        // A secondary process, for example one named with a ":" suffix after the package, fails
        // this check and skips all setup below.
        if (!processName.equals(getPackageName())) {
            return;
        }
        initBBase();
        PrefsManager.getInstance().init(getApplicationContext(), "sp_common");
        initExtras();
    }

    protected void initExtras() {

    }

    protected void logMessage(String msg) {
        bbase.log("vz-CommonApp", msg);
    }

    private void initBBase() {
        bbase.Ext.initBBaseApp(this, this);
        Log.e("vz-CommonApp", "bbase.debug2 : " + bbase.isDebug());
        // The notification icon comes from the subclass's getIconResId, which is why that method
        // is abstract.
        bbase.fpush().setNotificationIcon(getIconResId());
        // Both callbacks are empty, so the widget setup's success or failure is ignored and
        // startup continues either way.
        bbase.Ext.initBBaseWidgets(new bbase.OnBBaseInitOKCallBack() {
            @Override
            public void initSuccess() {
            }

            @Override
            public void initFail() {
            }
        });
        // The returned instance is discarded; the call only creates the shared analytics instance
        // at startup.
        FirebaseAnalytics.getInstance(this);
    }

    protected abstract int getIconResId();
}
