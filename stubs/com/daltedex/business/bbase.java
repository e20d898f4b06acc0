/*
 * Stand-in for the maker's business SDK facade (ads, analytics, push, remote config, update and
 * activation services). It lets the app run: records go to the log and are sent nowhere, no ad,
 * remote switch or update is ever available, and no service is pretended to answer.
 */
package com.daltedex.business;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.apptracer.AppTracerImpl;
import com.daltedex.business.func.apptracer.AppTracerManager;
import com.daltedex.business.func.gdpr.GDPRManager;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.func.rate.RateManger;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.windmill.LuckyWindmill;

import java.util.Map;

public class bbase {
    private static final String TAG = "bbase";
    private static Application sApp;
    private static boolean sDebug;
    private static AppTracerManager sTracer;
    private static BBaseInitStatus sInitStatus = BBaseInitStatus.NONE;
    private static final Usage sUsage = new Usage();
    private static final HadesManager sHades = new HadesManager();
    private static final GDPRManager sGdpr = new GDPRManager();
    private static final RateManger sRate = new RateManger();
    private static final AccountConfig sAccount = new AccountConfig();
    private static final Switches sSwitches = new Switches();
    private static final Upgrade sUpgrade = new Upgrade();
    private static final Permission sPermission = new Permission();
    private static final AppWall sAppWall = new AppWall();
    private static final AppsFlyer sAppsFlyer = new AppsFlyer();
    private static final FPush sFPush = new FPush();
    private static final LuckWind sLuckWind = new LuckWind();

    public static Application app() {
        return sApp;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void log(String tag, String msg) {
        if (sDebug) Log.d(tag, msg);
    }

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getToken() {
        return SharePreUtils.getInstance().getStringValue(SettingId.ACTIVATE_TOKEN);
    }

    public static Usage usage() {
        return sUsage;
    }

    public static AppTracerManager tracer() {
        return sTracer;
    }

    public static HadesManager hades() {
        return sHades;
    }

    public static GDPRManager gdpr() {
        return sGdpr;
    }

    public static RateManger rate() {
        return sRate;
    }

    public static AccountConfig account() {
        return sAccount;
    }

    public static Switches switches() {
        return sSwitches;
    }

    public static Upgrade upgrade() {
        return sUpgrade;
    }

    public static Permission permission() {
        return sPermission;
    }

    public static AppWall appwall() {
        return sAppWall;
    }

    public static AppsFlyer appsflyer() {
        return sAppsFlyer;
    }

    public static FPush fpush() {
        return sFPush;
    }

    public static LuckWind luckwind() {
        return sLuckWind;
    }

    public enum BBaseInitStatus {
        NONE, INITIALIZING, COMPLETE
    }

    public interface OnBBaseInitOKCallBack {
        void initSuccess();

        void initFail();
    }

    public static class Ext {
        /**
         * Keeps the app and its config, then starts what the SDK owns: the page-time tracer and
         * the token check.
         */
        public static void initBBaseApp(Application app, IBConfig config) {
            sApp = app;
            sDebug = config.isDebugMode();
            sInitStatus = BBaseInitStatus.INITIALIZING;
            AppTracerImpl.registerInstance();
            tracer().register(app);
            TokenProvider.checkToken(app);
        }

        public static void initBBaseWidgets(OnBBaseInitOKCallBack callBack) {
            if (sApp == null) {
                callBack.initFail();
            } else {
                callBack.initSuccess();
            }
        }

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static void setAppTracerManager(AppTracerManager tracer) {
            sTracer = tracer;
        }

        public static void setCurBBaseInitStatus(BBaseInitStatus status) {
            sInitStatus = status;
        }
    }

    /** Usage records: written to the log, sent nowhere. */
    public static class Usage {
        public void record(String key) {
            Log.i("usage", key);
        }

        public void record(String key, String value) {
            Log.i("usage", key + " = " + value);
        }

        public void record(String key, Map map) {
            Log.i("usage", key + " = " + map);
        }

        public void recordNoFireBase(String key, Map map) {
            record(key, map);
        }

        public void recordADFeaturePv(int sourceId) {
            record("ad_feature_pv", String.valueOf(sourceId));
        }

        public void recordADClick(int sourceId) {
            record("ad_click", String.valueOf(sourceId));
        }

        public void openActiveRecord() {
        }

        public void openRdauActiveRecord(String page) {
        }

        public void send() {
        }
    }

    /** Remote switches: none is available. */
    public static class Switches {
        public Boolean isSwitchOpenCanNull(String name) {
            return null;
        }
    }

    /** Update server: not available, so there is never an update. */
    public static class Upgrade {
        public void checkUpdate() {
        }
    }

    /** The SDK's own first-start permission dialog: the app asks for its permissions itself. */
    public static class Permission {
        public void showDialogFirstStart(Activity activity, boolean a, boolean b, boolean c, boolean d) {
        }
    }

    /** App wall: no data is available. */
    public static class AppWall {
        public void init() {
        }

        public void requestData() {
        }
    }

    public static class AppsFlyer {
        public void loyalUserRecord() {
        }
    }

    /** Push: no push service, so no notification needs the icon. */
    public static class FPush {
        public void setNotificationIcon(int iconRes) {
        }
    }

    /** Lucky windmill ad game: not available, so nothing is shown. */
    public static class LuckWind {
        public void showLuckWind(LuckyWindmill.Listener listener) {
        }
    }
}
