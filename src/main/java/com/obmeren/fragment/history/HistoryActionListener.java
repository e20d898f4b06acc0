/*
 * Callback through which the history screen asks its host to switch pages.
 */
package com.obmeren.fragment.history;

public interface HistoryActionListener {
    void onAction(int page);
}
