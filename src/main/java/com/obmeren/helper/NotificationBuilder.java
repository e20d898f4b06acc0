/*
 * Builds a notification with a custom layout under a fixed channel id; tapping it opens
 * SplashActivity.
 */
package com.obmeren.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.act.SplashActivity;

public class NotificationBuilder {

    private final String channelId = "/NOTIFICATION";
    private NotificationCompat.Builder builder;

    public NotificationBuilder() {
    }

    public Notification buildNotification(Context context) {
        Intent openIntent = new Intent(context, SplashActivity.class);
        // Request code and flags are both 0, so repeated calls resolve to a matching PendingIntent
        // for the same launch intent rather than a distinct one.
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0);
        RemoteViews customView = new RemoteViews(context.getPackageName(),
                R.layout.notification);

        // The builder is kept in a field but is created anew on each call.
        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_noti)
                .setCustomContentView(customView)
                .setContentIntent(openPendingIntent);

        return builder.build();
    }
}
