package com.obmeren.callback;

/**
 * Callback with a single argument-free openDrawer notification.
 */
public interface DrawerListener {
    void openDrawer();
}
