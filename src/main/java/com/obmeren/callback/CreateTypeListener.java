package com.obmeren.callback;

/**
 * Receives the new position through selectPage.
 */
public interface CreateTypeListener {
    void selectPage(int position);
}
