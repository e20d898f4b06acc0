package com.daltedex.business.func.apptracer;

/**
 * Told when the app as a whole moves to the foreground or the background.
 */
public interface AppStateChangedListener {
    void onAppEnterForeground();

    /**
     * The counterpart of onAppEnterForeground, for the move to the background.
     */
    void onAppEnterBackground();
}
