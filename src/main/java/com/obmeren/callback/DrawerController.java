package com.obmeren.callback;

public interface DrawerController {
    /**
     * Receives the selected position through onSelect.
     */
    void onSelect(int position);
}
