package com.obmeren.callback;

public interface DrawerController {
    /**
     * Receives the selected position through onInterceptResult.
     */
    void onInterceptResult(int position);
}
