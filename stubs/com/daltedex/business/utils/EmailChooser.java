/*
 * Small working replacement for the business SDK's e-mail chooser: opens the user's mail apps
 * with the address and, when set, extra information in the body.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailChooser {
    private final Context context;
    private final String to;
    private String additionalInfo;

    public EmailChooser(Context context, String to) {
        this.context = context;
        this.to = to;
    }

    public void setAdditionalInfo(String info) {
        additionalInfo = info;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        if (additionalInfo != null) {
            intent.putExtra(Intent.EXTRA_TEXT, additionalInfo);
        }
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
