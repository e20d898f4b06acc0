/*
 * Listener contract for DbRepository.load: the loaded list on success, or a bare failure call.
 */
package com.obmeren.db.callback;

import java.util.List;

public interface DbCallbacks {
    interface LoadListener<T> {
        void onLoaded(List<T> result);

        void onLoadFailed();
    }
}
