/*
 * Keeps the service in the foreground while it is started: each start command posts a notification
 * from NotificationBuilder under one fixed id, and onDestroy removes it.
 */
package com.obmeren.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obmeren.helper.NotificationBuilder;
import com.obmeren.util.Logger;

public class NotificationService extends Service {
    private final String tag = "xm-Noti";
    private final int notificationId = 4364;

    @Override
    public IBinder onBind(Intent intent){return null;}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(notificationId, new NotificationBuilder().buildNotification(this));
        Logger.logMessage(tag, "start noti");
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        Logger.logMessage(tag, "kill noti");
    }
}
