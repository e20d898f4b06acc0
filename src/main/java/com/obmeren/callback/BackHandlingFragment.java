package com.obmeren.callback;

public interface BackHandlingFragment {
    /**
     * Takes the drawer open state and returns a boolean result.
     */
    boolean interceptBack(boolean isOpenDrawer);

    void clearBackState();
}
