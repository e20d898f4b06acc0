package com.obmeren.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a new bitmap.
 */
public class ViewCapture {
    /**
     * attached: the view is on screen and laid out. Otherwise it is a detached, freshly inflated
     * view, measured at its wanted size and laid out first. Null for a view of no size.
     */
    public static Bitmap capture(View view, boolean attached) {
        if (!attached) {
            // UNSPECIFIED lets the view take its wanted size without a limit. The layout that
            // follows gives it the width and height drawn below.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // An attached view not yet laid out also has size 0 and gives null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
