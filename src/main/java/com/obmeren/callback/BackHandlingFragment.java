package com.obmeren.callback;

public interface BackHandlingFragment {
    /**
     * Takes the drawer open state and returns a boolean result.
     */
    boolean onToggle(boolean isOpenDrawer);

    void onReset();
}
