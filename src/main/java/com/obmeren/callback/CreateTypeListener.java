package com.obmeren.callback;

/**
 * Receives the new position through onPositionChanged.
 */
public interface CreateTypeListener {
    void onPositionChanged(int position);
}
