package com.daltedex.business.func.noah.eden;

import android.content.Context;

/**
 * What Activator hands the activation client: the application context.
 */
public class EdenAssist {
    private final Context context;

    public EdenAssist(Context context) {
        // Keeps the application context, so a passed Activity is not held; context must not be
        // null.
        this.context = context.getApplicationContext();
    }

}
