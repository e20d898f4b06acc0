/*
 * Follows the activity lifecycle to detect page changes and foreground and background switches.
 * Resumes start a page trace and pauses end it through bbase.tracer(). Started and stopped
 * activities are counted to detect the return to the foreground, while the stop of the top
 * activity marks the move to the background; both are reported to the listener given at
 * construction. A per-class-name flag carries a configuration change from the stop to the next
 * start and resume, so a rotation neither ends nor restarts a trace, nor counts as a foreground
 * switch.
 */
package com.daltedex.business.func.apptracer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.crashlytics.android.Crashlytics;

import java.util.Map;

class BBaseActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts started activities minus stopped ones; reaching 1 on a start signals the return to
     * the foreground.
     */
    private int startAndStopCount = 0;
    private String topActivity;
    private String lastTopActivity;
    /**
     * Keyed by simple class name, so two instances of the same activity class share one flag.
     */
    private SimpleArrayMap<String, Boolean> mConfigurationChange = new SimpleArrayMap<>();
    private AppStateChangedListener mAppStateChangedListener;

    BBaseActivityLifecycleCallback(AppStateChangedListener listener) {
        mAppStateChangedListener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            Crashlytics.setString("page_start_name", activity.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startAndStopCount += 1;
        // For example, in a rotation the pause skips the trace end and the stop drops the count
        // from 1 to 0 and sets the flag. The recreated activity's start then raises the count back
        // to 1, but the flag suppresses the foreground notice.
        if (!isConfigurationChanged(activity) && startAndStopCount == 1) {
            // App enter foreground
            bbase.log("LifecycleCallback",
                    "onActivityStarted: app from background to foreground");
            if (mAppStateChangedListener != null) {
                mAppStateChangedListener.onAppEnterForeground();
            }

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resume after a rotation only clears the flag, so the page trace started before the
        // rotation keeps running.
        if (isConfigurationChanged(activity)) {
            mConfigurationChange.put(activity.getClass().getSimpleName(), false);
        } else {
            // 页面跳转
            lastTopActivity = topActivity;
            // The previous top name is kept before it is replaced, so a traced end can report
            // which page the user came from.
            topActivity = activity.getClass().getSimpleName();
            bbase.tracer().refreshPageSessionId();
            bbase.tracer().traceStart(activity.getClass().getSimpleName());
            logJump();
        }
        try {
            Crashlytics.setString("page_start_name", activity.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The usage and Appsflyer records run on every resume, including after a rotation. Any
        // failure is recorded as openActiveRecord_error and not rethrown.
        try {
            bbase.usage().openActiveRecord();
            bbase.usage().openRdauActiveRecord(activity.getClass().getSimpleName());
            bbase.appsflyer().loyalUserRecord();
        } catch (Exception e) {
            bbase.usage().record("openActiveRecord_error", "1");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.isChangingConfigurations()) {
            // 横竖屏切换
            return;
        }

        // 埋点traceEnd
        Map<String, Object> args = null;
        if(activity instanceof BBaseActivity) {
            args = ((BBaseActivity) activity).getAdditionalPageInfo();
        }
        bbase.tracer().traceEnd(activity.getClass().getSimpleName(), true, PageType.activity, args);
    }

    /**
     * The count drops on every stop, but background is signalled only when the stopped activity is
     * the current top one. When A opens B, B resumes before A stops, so A no longer matches the
     * top and nothing is reported.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startAndStopCount -= 1;
        if (activity.isChangingConfigurations()) {
            mConfigurationChange.put(activity.getClass().getSimpleName(), true);
        } else if (topActivity != null && topActivity.equals(activity.getClass().getSimpleName())) {
            // App enter background
            bbase.log("LifecycleCallback",
                    "onActivityStarted: app from foreground to background ");
            topActivity = null;
            if (mAppStateChangedListener != null) {
                mAppStateChangedListener.onAppEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Every destroy, including one caused by a rotation, asks usage to send its pending records.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            Crashlytics.setString("page_start_name", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bbase.usage().send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String getTopActivity() {
        return topActivity;
    }

    String getLastTopActivity() {
        return lastTopActivity;
    }

    /**
     * A missing entry counts as no configuration change.
     */
    private boolean isConfigurationChanged(Activity activity) {
        Boolean flag = mConfigurationChange.get(activity.getClass().getSimpleName());
        if (flag == null) {
            return false;
        }
        return flag;
    }

    private void logJump() {
        if (bbase.isDebug()) {
            Log.i("LifecycleCallback", "Activity Jump: " + (!TextUtils.isEmpty(lastTopActivity) ? lastTopActivity :
                    null) + " --> " + (!TextUtils.isEmpty(topActivity) ? topActivity:null));
        }
    }
}
