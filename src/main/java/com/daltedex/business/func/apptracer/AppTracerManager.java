/*
 * Declares the page-time tracer's contract: lifecycle calls (create, init, destroy, and register
 * and unregister against an Application), paired start and end calls that time activities and
 * fragments, the app and page session ids with their refresh calls, and the
 * AppStateChangedListener set that hears foreground and background moves.
 */
package com.daltedex.business.func.apptracer;

import android.app.Application;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * Page-time tracer: times activities and fragments and keeps the app and page session ids.
 */
public interface AppTracerManager {
    void create();

    void init();

    void register(Application app);

    void unregister(Application app);

    void traceStart(String page);

    /**
     * The overload with pageInfo also carries extra page data; pageType says whether the page is
     * an activity or a fragment.
     */
    void traceEnd(String page, boolean exportTransferPage, PageType pageType);

    void traceEnd(String page, boolean exportTransferPage, PageType pageType, Map<String, Object> pageInfo);

    void traceFragmentStart(String fragmentName);

    void traceFragmentEnd(Fragment fragment, String fragmentName);

    void traceFragmentEnd(Fragment fragment, String fragmentName, Map<String, Object> additionalPageInfo);

    void traceFragmentIsVisibleToUser(Fragment fragment, String fragmentName, boolean isVisibleToUser);

    boolean isApplicationInBackground();

    String isApplicationInForeground();

    void refreshAppSessionId();

    String getAppSessionId();

    void refreshPageSessionId();

    String getPageSessionId();

    String getTopActivity();

    void destroy();

    /**
     * Listeners added here hear each move of the whole app to the foreground or the background.
     */
    void addAppStateChangedListener(AppStateChangedListener listener);

    void removeAppStateChangedListener(AppStateChangedListener listener);

    void doTest(String method);
}
