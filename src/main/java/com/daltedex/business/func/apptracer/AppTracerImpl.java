/*
 * Measures how long each page (activity or fragment) stays on screen and keeps an app session ID
 * and a page session ID. traceStart stores a start time per page name, and traceEnd consumes it to
 * build a record with the duration, both times, the session and the page type, which it passes to
 * bbase.usage(). Activity events arrive through the owned BBaseActivityLifecycleCallback, which
 * also reports foreground and background switches back to this object. Fragment events come from
 * the fragment methods, which use per-name visibility and rotation flags to avoid double starts
 * and ends. Foreground and background switches update both session IDs and are forwarded to the
 * registered listeners.
 */
package com.daltedex.business.func.apptracer;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.base.BBaseFragment;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.Utils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppTracerImpl implements AppStateChangedListener, AppTracerManager {

    private static final String TAG = "AppTracerImpl";
    private static final String KEY_PAGE_NAME = "page_name";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_FROM_PAGE = "from_page";
    private static final String KEY_TO_PAGE = "to_page";
    private static final String KEY_PAGE_TYPE = "page_type";
    private static final String RECORD_PATH = "duration_collect";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    /**
     * Thirty seconds. A background stay longer than this ends the app session, both through the
     * delayed reset to "-1" and through the check on return to the foreground.
     */
    private static final long MAX_ALLOWABLE_INTERVAL = 30 * 1000;

    private boolean isRegistered;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each page name to its start time in wall-clock milliseconds. traceStart writes it and
     * traceEnd removes it; a second start for the same name before an end replaces the earlier
     * time.
     */
    private ArrayMap<String, Long> pageTraceMap = new ArrayMap<>();
    /**
     * Holds the last visibility reported per fragment name by traceFragmentIsVisibleToUser. A
     * missing entry is treated as visible when deciding starts and ends.
     */
    private ArrayMap<String, Boolean> visibleToUserMap = new ArrayMap<>();
    /**
     * True for a fragment name whose activity was stopped for a configuration change, so the next
     * fragment start is skipped and the running trace continues.
     */
    private ArrayMap<String, Boolean> configurationStateMap = new ArrayMap<>();
    private BBaseActivityLifecycleCallback mBBaseActivityLifecycleCallback;
    private final ArrayList<AppStateChangedListener> appStateChangedListeners = new ArrayList<>();
    /**
     * Elapsed realtime of the last background entry. It starts at 0, so the first foreground check
     * compares against the time since boot.
     */
    private long mEnterBackgroundTime;
    private long mRefreshAppSessionTime;
    /**
     * Both IDs start as "0". The value "-1" marks a session that was ended by going to the
     * background.
     */
    private String mAppSessionID = "0";
    private String mPageSessionID = "0";

    private static volatile AppTracerImpl instance;
    private static final Object lock = new Object();

    private AppTracerImpl() {
        mBBaseActivityLifecycleCallback = new BBaseActivityLifecycleCallback(this);
    }

    /**
     * Creates the instance with double-checked locking; the volatile field makes the finished
     * object visible to other threads. The instance is handed to bbase.Ext on every call, even
     * when it already existed.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppTracerImpl();
                }
            }
        }

        bbase.Ext.setAppTracerManager(instance);
    }

    @Override
    public void create() {
    }

    @Override
    public void init() {
    }

    @Override
    public synchronized void register(Application app) {
        // The guard makes repeated calls register the callback only once. Unregister clears the
        // flag, so a later register call registers it again.
        if (app != null && !isRegistered) {
            isRegistered = true;
            app.registerActivityLifecycleCallbacks(mBBaseActivityLifecycleCallback);
        }
    }

    @Override
    public void unregister(Application app) {
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(mBBaseActivityLifecycleCallback);
            isRegistered = false;
        }
    }

    /**
     * Replaces any earlier unmatched start for the same name. It also tags Crashlytics with the
     * page, so a crash report shows the current page; Crashlytics failures are printed and
     * otherwise ignored.
     */
    @Override
    public void traceStart(String page) {
        pageTraceMap.put(page, System.currentTimeMillis());

        try {
            Crashlytics.setString("page_name", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void traceEnd(String page, boolean exportTransferPage, PageType pageType) {
        traceEnd(page, exportTransferPage, pageType, null);
    }

    /**
     * Builds one duration record. For example, a start at 1000 and an end at 4500 give a duration
     * of 3500, stored with both times, the current app session ID and the resolved page type. The
     * Crashlytics page tag is cleared first, even when no start is found.
     */
    @Override
    public void traceEnd(String page, boolean exportTransferPage, PageType pageType, Map<String, Object> pageInfo) {
        try {
            Crashlytics.setString("page_name", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();
        Long start = pageTraceMap.remove(page);
        // No matching traceStart, so nothing is recorded. The start entry is removed, so a second
        // end without a new start records nothing.
        if(start == null) {
            return;
        }
        long duration = end - start;

        Map<String, Object> map = new HashMap<>();
        map.put(KEY_PAGE_NAME, page);
        map.put(KEY_DURATION, duration);
        map.put(KEY_START_TIME, start);
        map.put(KEY_END_TIME, end);
        map.put(KEY_SESSION_ID, getAppSessionId());
        map.put(KEY_PAGE_TYPE, PageType.getPageType(page, pageType));
        // When this is called from the activity pause handler, the top activity is still the one
        // being paused, so from and to describe the jump that led into the ending page. Empty
        // names become null.
        if (exportTransferPage) {
            String from = !TextUtils.isEmpty(mBBaseActivityLifecycleCallback.getLastTopActivity()) ?
                    mBBaseActivityLifecycleCallback.getLastTopActivity():null;
            String to = !TextUtils.isEmpty(mBBaseActivityLifecycleCallback.getTopActivity()) ?
                    mBBaseActivityLifecycleCallback.getTopActivity():null;
            map.put(KEY_FROM_PAGE, from);
            map.put(KEY_TO_PAGE, to);
        }
        // Caller entries are added last, so a key such as duration in pageInfo replaces the
        // computed value.
        if (pageInfo != null) {
            map.putAll(pageInfo);
        }
        bbase.usage().recordNoFireBase(RECORD_PATH, map);
        if (bbase.isDebug()) Log.v(TAG, "[ trace: " + page + " ] " + map);
    }

    @Override
    public void traceFragmentStart(String fragmentName) {
        Boolean isConfigurationChange = configurationStateMap.get(fragmentName);
        // The fragment is coming back after a rotation, so its earlier start still counts and no
        // new session or start is recorded. The flag is reset, so later changes count again.
        if (isConfigurationChange != null && isConfigurationChange) {
            configurationStateMap.put(fragmentName, false);
            return;
        }

        // A missing entry means no visibility has been reported yet, so the fragment counts as
        // shown. A false entry means its start waits for a later change to visible.
        Boolean visibleToUser = visibleToUserMap.get(fragmentName);
        if (visibleToUser == null || visibleToUser) {
            // 正常情况进入，或在生命周期前已经进入
            // 更新 page session
            refreshPageSessionId();

            // 埋点
            traceStart(fragmentName);
        } else {
            // visibleToUser == false  此时为生命周期前被隐藏
            // do nothing
        }
    }

    @Override
    public void traceFragmentEnd(Fragment fragment, String fragmentName) {
        traceFragmentEnd(fragment, fragmentName, null);
    }

    @Override
    public void traceFragmentEnd(Fragment fragment, String fragmentName, Map<String, Object> additionalPageInfo) {
        // The fragment must be non-null. During a rotation the end is skipped and the name is
        // flagged, so the start after recreation keeps the original start time running.
        if(fragment.getActivity() != null && fragment.getActivity().isChangingConfigurations()) {
            // 横竖屏切换
            configurationStateMap.put(fragmentName, true);
            return;
        }

        // A hidden fragment already had its end traced when it became invisible, so returning here
        // avoids a second end.
        Boolean visibility = visibleToUserMap.get(fragmentName);
        if (visibility != null && !visibility) {
            // do nothing 已被隐藏
            return;
        }

        traceEnd(fragmentName, false, PageType.fragment, additionalPageInfo);
    }

    /**
     * Turns visibility changes of an added fragment into trace starts and ends, but only after a
     * first report has set a baseline. For example, reports of true, false, true give no action,
     * then an end, then a new page session and a start. The new value is stored in every case,
     * including during a rotation or when the fragment is not added.
     */
    @Override
    public void traceFragmentIsVisibleToUser(Fragment fragment, String fragmentName, boolean isVisibleToUser) {
        Boolean isConfigurationChange = configurationStateMap.get(fragmentName);
        if (isConfigurationChange == null || !isConfigurationChange) {
            // 非横竖屏切换
            if(fragment.isAdded()) {
                // 防止fragment生命周期异常
                Boolean visibleToUser = visibleToUserMap.get(fragmentName);
                if(visibleToUser != null) {
                    // visible状态改变
                    if(visibleToUser != isVisibleToUser) {
                        if(isVisibleToUser) {
                            // 进入
                            // 更新 page session
                            refreshPageSessionId();

                            // 埋点
                            traceStart(fragmentName);
                        } else {
                            // 退出
                            Map<String, Object> args = null;
                            // Extra page info is taken only from BBaseFragment subclasses; other
                            // fragments are ended without it.
                            if(fragment instanceof BBaseFragment) {
                                args = ((BBaseFragment) fragment).getAdditionalPageInfo();
                            }

                            // 埋点
                            traceEnd(fragmentName, false, PageType.fragment, args);
                        }
                    } else {
                        // visible不变
                        // do nothing
                    }
                } else {
                    // 首次进入
                    // do nothing
                }
            }
        }

        // 记录
        visibleToUserMap.put(fragmentName, isVisibleToUser);
    }

    @Override
    public boolean isApplicationInBackground() {
        // A null or empty top activity name is set when the top activity stops outside a rotation,
        // and that is taken as being in the background.
        return TextUtils.isEmpty(mBBaseActivityLifecycleCallback.getTopActivity());
    }

    /**
     * Returns the top activity name while in the foreground, and null when that name is empty or
     * missing.
     */
    @Override
    public String isApplicationInForeground() {
        String activity = mBBaseActivityLifecycleCallback.getTopActivity();
        return TextUtils.isEmpty(activity)? null : activity;
    }

    @Override
    public void refreshAppSessionId() {
        // Records the refresh time. The ID is an MD5 of the app identifier, a marker and the
        // current wall-clock time, so two refreshes in the same millisecond produce the same ID.
        mRefreshAppSessionTime = SystemClock.elapsedRealtime();
        mAppSessionID = Utils.getStringMD5(Utils.getIdentifier(bbase.app()) + "_app_" + System
                .currentTimeMillis());
        bbase.log(TAG, "refreshAppSessionId: " + mAppSessionID);
    }

    @Override
    public String getAppSessionId() {
        return mAppSessionID;
    }

    @Override
    public void refreshPageSessionId() {
        // Uses the same scheme as the app session with a different marker. Within this class it
        // runs before each fragment trace start that follows a visible change, so each fragment
        // view gets its own ID.
        mPageSessionID = Utils.getStringMD5(Utils.getIdentifier(bbase.app()) + "_page_" + System.currentTimeMillis());
        bbase.log(TAG, "refreshPageSessionId: " + mPageSessionID);
    }

    @Override
    public String getPageSessionId() {
        return mPageSessionID;
    }

    @Override
    public String getTopActivity() {
        return mBBaseActivityLifecycleCallback.getTopActivity();
    }

    @Override
    public void destroy() {
        unregister(bbase.app());
        if (mHandler != null) {
            // Removing all messages also cancels a pending background reset, so the app session ID
            // is not set to "-1" after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels the pending session reset, so a short absence keeps the old app session. A new ID is
     * made only when the absence exceeds the limit.
     */
    @Override
    public void onAppEnterForeground() {
        /* App enter foreground */

        mHandler.removeCallbacks(enterBackgroundRunnable);
        // For example, going to the background at 100000 ms and returning at 120000 ms gives
        // 20000, so the ID stays. Returning at 145000 ms gives 45000, so a new ID replaces the
        // "-1" the runnable has already written.
        if (SystemClock.elapsedRealtime() - mEnterBackgroundTime > MAX_ALLOWABLE_INTERVAL) {
            refreshAppSessionId();
        }
        notifyAppEnterForeground();
    }

    /**
     * Runs on the main looper 30 seconds after the app goes to the background, unless the app
     * returns first, and marks the app session as ended.
     */
    private Runnable enterBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            bbase.log(TAG, "App enter background over then MAX_ALLOWABLE_INTERVAL");
            mAppSessionID = "-1";
        }
    };

    /**
     * Stores the time for the foreground check and schedules the delayed app session reset. The
     * page session, in contrast, ends at once.
     */
    @Override
    public void onAppEnterBackground() {
        /* App enter background */

        mEnterBackgroundTime = SystemClock.elapsedRealtime();
        mHandler.postDelayed(enterBackgroundRunnable, MAX_ALLOWABLE_INTERVAL);
        mPageSessionID = "-1";
        notifyAppEnterBackground();
    }

    @Override
    public void addAppStateChangedListener(AppStateChangedListener listener) {
        if(listener != null) {
            // The list is guarded by its own lock, so listeners can be added or removed from any
            // thread. Duplicates are kept, so a listener added twice is notified twice, and remove
            // drops only one copy.
            synchronized(appStateChangedListeners) {
                appStateChangedListeners.add(listener);
            }
        }
    }

    @Override
    public void removeAppStateChangedListener(AppStateChangedListener listener) {
        if(listener != null) {
            synchronized(appStateChangedListeners) {
                appStateChangedListeners.remove(listener);
            }
        }
    }

    @Override
    public void doTest(String method) {
    }

    /**
     * Copies the listeners under the lock and calls them outside it. A listener can therefore add
     * or remove listeners during its callback without a concurrent modification error.
     */
    private void notifyAppEnterBackground() {
        Object[] objects = null;
        synchronized(appStateChangedListeners) {
            if (appStateChangedListeners.size() > 0) {
                objects = appStateChangedListeners.toArray();
            }
        }
        if(objects != null) {
            for (Object object : objects) {
                ((AppStateChangedListener) object).onAppEnterBackground();
            }
        }
    }

    /**
     * Uses the same snapshot approach as notifyAppEnterBackground.
     */
    private void notifyAppEnterForeground() {
        Object[] objects = null;
        synchronized(appStateChangedListeners) {
            if (appStateChangedListeners.size() > 0) {
                objects = appStateChangedListeners.toArray();
            }
        }
        if(objects != null) {
            for (Object object : objects) {
                ((AppStateChangedListener) object).onAppEnterForeground();
            }
        }
    }

}
