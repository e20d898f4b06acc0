/*
 * Gates a callback on click spacing. A click more than 60,000 ms after the last one only records
 * its time, while a click within that window runs the callback. The first click, measured against
 * a zero start time, is only recorded.
 */
package com.obmeren.ui;

public class ClickThrottle {
    private long lastClickTime;
    private ClickCallback callback;

    public ClickThrottle(ClickCallback callback) {
        this.callback = callback;
    }

    public void click() {
        long current = System.currentTimeMillis();
        if (current - lastClickTime > 60_000) {
            lastClickTime = current;
            return;
        }
        if (callback != null) {
            callback.onAllowed();
        }
        lastClickTime = current;
    }

    public interface ClickCallback {
        void onAllowed();
    }
}
