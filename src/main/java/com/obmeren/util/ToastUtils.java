/*
 * Shows short or long toasts from a given Context. It can also post a toast of a string resource
 * through TaskRunner, using the application from bbase.app(), either at once or after a delay.
 */
package com.obmeren.util;

import android.content.Context;
import android.widget.Toast;

import com.daltedex.business.bbase;
import com.evrelia.common.task.TaskRunner;

public class ToastUtils {

    public static void showShortToast(Context ctx, String str) {
        Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context ctx, String str) {
        Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Delay in milliseconds for showDelayedStringResToast, here 4000, so that toast appears about
     * four seconds after posting.
     */
    private static long toastDelayMillis = 4000L;
    
    public static void showStringResToast(final int resourceId) {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                // The string is looked up when the task runs, not when it is posted, from the
                // application's resources, so no caller Context is needed.
                ToastUtils.showShortToast(bbase.app(), bbase.app().getResources().getString(resourceId));
            }
        });
    }

    public static void showDelayedStringResToast(final int resourceId) {
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(bbase.app(), bbase.app().getResources().getString(resourceId));
            }
        }, toastDelayMillis);
    }
}
