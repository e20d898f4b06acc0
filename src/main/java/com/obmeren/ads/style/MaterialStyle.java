package com.obmeren.ads.style;

import android.view.View;

/**
 * How an embedded ad is shown; it carries the listener of the ad's close button.
 */
public class MaterialStyle {
    private View.OnClickListener onCloseClickListener;

    public void setOnCloseClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener; null is stored as given.
        onCloseClickListener = listener;
    }
}
