/*
 * Small working replacement for the common library's feedback helper: an e-mail to the address,
 * with the app and device details when it is feedback.
 */
package com.evrelia.common.utils;

import android.app.Activity;
import android.os.Build;

import com.daltedex.business.utils.EmailChooser;
import com.daltedex.business.utils.Utils;

public class FeedbackUtils {
    public static void showEmailChooser(Activity activity, String address, boolean withAppInfo) {
        EmailChooser chooser = new EmailChooser(activity, address);
        if (withAppInfo) {
            chooser.setAdditionalInfo("\n\n" + activity.getPackageName() + " " + Utils.getVersionCode(activity)
                    + ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL);
        }
        chooser.show();
    }
}
