/*
 * Converts dp to whole pixels by the system density; 14 dp at density 2 is 28 px.
 */
package com.obmeren.util;

import android.content.res.Resources;

public class DpUtil {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
