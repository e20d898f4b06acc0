/*
 * Reads and writes persisted flags, dates and counters through static getters and setters over two
 * key-value stores. SharePreUtils holds most keys, while the batch-mode tips flag lives in
 * PrefsManager. Each getter passes its own default, which is what callers see before any write.
 * Only the first-launch flag is cached in memory.
 */
package com.obmeren.util;

import com.daltedex.business.utils.SharePreUtils;
import com.evrelia.common.prefs.PrefsManager;

public class AppPrefs {

    public static boolean isNotificationEnabled() {
        // Defaults to false, so notifications count as off until setNotificationEnabled(true) has
        // been stored.
        return SharePreUtils.getInstance().getBoolean("notification_status", false);
    }

    public static void setNotificationEnabled(boolean status) {
        SharePreUtils.getInstance().putBoolean("notification_status", status);
    }

    public static void markShortcutCreated() {
        SharePreUtils.getInstance().putBoolean("create_main_shortcut_successed", true);
    }

    public static boolean isShortcutCreated() {
        return SharePreUtils.getInstance().getBoolean("create_main_shortcut_successed", false);
    }

    /**
     * Null means the store has not been read yet in this process. After the first isFirstLaunch
     * call, it keeps that value for the life of the class.
     */
    private static Boolean firstLaunchCache = null;

    public static boolean isFirstLaunch() {
        if (firstLaunchCache == null) {
            // Defaults to true, so a fresh install reports a first launch. setFirstLaunch writes
            // only the store, so a cached value stays as first read until the process restarts.
            firstLaunchCache = SharePreUtils.getInstance().getBoolean("app_first_launch_n", true);
        }
        return firstLaunchCache;
    }

    public static void setFirstLaunch(boolean status) {
        SharePreUtils.getInstance().putBoolean("app_first_launch_n", status);
    }

    public static void setExitGuideDate(String date) {
        SharePreUtils.getInstance().putString("EXIT_GUIDE_DATE_RECORD", date);
    }

    public static String getExitGuideDate() {
        // Returns "0000" when no date has been saved.
        return SharePreUtils.getInstance().getString("EXIT_GUIDE_DATE_RECORD", "0000");
    }

    public static void setRateGuideShowTime(int time) {
        SharePreUtils.getInstance().putInt("rate_guide_show_time", time);
    }

    public static int getRateGuideShowTime() {
        return SharePreUtils.getInstance().getInt("rate_guide_show_time", 0);
    }
    
    public static void saveFirstInstallDate(String date) {
        // Writes only when the key is absent, so the first saved date is kept and later calls do
        // nothing.
        if (!SharePreUtils.getInstance().contains("/DATE_APP_FIRST_INSTALL")) {
            SharePreUtils.getInstance().putString("/DATE_APP_FIRST_INSTALL", date);
        }
    }

    public static void setHasTabSingleDoc(boolean flag){
        SharePreUtils.getInstance().putBoolean("/HAS_TAB_SINGLE_DOC", flag);
    }

    public static boolean hasTabSingleDoc(){
        return SharePreUtils.getInstance().getBoolean("/HAS_TAB_SINGLE_DOC", false);
    }

    public static void setHasTabBatchDoc(boolean flag){
        SharePreUtils.getInstance().putBoolean("/HAS_TAB_BATCH_DOC", flag);
    }

    public static boolean hasTabBatchDoc(){
        return SharePreUtils.getInstance().getBoolean("/HAS_TAB_BATCH_DOC", false);
    }

    public static void setFirstEnterBatchPreview(boolean flag){
        SharePreUtils.getInstance().putBoolean("/FIRST_ENTER_BATCH_PREVIEW", flag);
    }

    public static boolean isFirstEnterBatchPreview(){
        // Defaults to true, unlike the tab flags, so the first batch preview counts as first until
        // the flag is set to false.
        return SharePreUtils.getInstance().getBoolean("/FIRST_ENTER_BATCH_PREVIEW", true);
    }

    public static void setHadShowBatchModeTips(boolean flag){
        // Stored through PrefsManager rather than SharePreUtils, and hadShowBatchModeTips reads
        // the same store.
        PrefsManager.getInstance().putBoolean("/HAD_SHOW_TIPS_FOR_BATCH_MODE", flag);
    }

    public static boolean hadShowBatchModeTips(){
        return PrefsManager.getInstance().getBoolean("/HAD_SHOW_TIPS_FOR_BATCH_MODE", false);
    }
    
}
