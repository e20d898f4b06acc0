package com.obmeren.callback;

public interface BackHandlingFragment {
    /**
     * Takes whether the user is leaving this page and returns true when the page holds the user
     * there.
     */
    boolean interceptBack(boolean leaving);

    void clearBackState();
}
