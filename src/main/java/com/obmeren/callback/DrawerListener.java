package com.obmeren.callback;

/**
 * Callback with a single argument-free onComplete notification.
 */
public interface DrawerListener {
    void onComplete();
}
