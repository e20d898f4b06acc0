/*
 * Small working replacement for the common library's task runner: runs on the main thread.
 */
package com.evrelia.common.task;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
