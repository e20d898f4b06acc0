/*
 * Stand-in for the business SDK's GDPR helper. "EU" is decided from the device's country, the
 * personal-data choice is kept in preferences, and each dialog hands the user's answer to the
 * listener. Nothing is sent or erased on a server.
 */
package com.daltedex.business.func.gdpr;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.daltedex.business.utils.SharePreUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GDPRManager {
    private static final String KEY_SEND_PERSONAL_DATA = "gdpr_send_personal_data";
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO");

    public boolean isEUCountry() {
        return EU_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public void enableSendPersonalData(boolean enable) {
        SharePreUtils.getInstance().putBoolean(KEY_SEND_PERSONAL_DATA, enable);
    }

    public boolean isSendPersonalDataEnable() {
        return SharePreUtils.getInstance().getBoolean(KEY_SEND_PERSONAL_DATA, true);
    }

    public void showPrivacyPolicyGuideDialog(Activity activity, String appName, boolean cancelable, String policyUrl,
                                             final OnDialogResponseListener listener,
                                             final OnPrivacyPolicyClickListener policyListener) {
        showDialog(activity, appName, "We use your data to improve the app. Read our privacy policy to learn more.",
                cancelable, listener)
                .setNeutralButton("Privacy policy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (policyListener != null) policyListener.onClick();
                    }
                }).show();
    }

    public void showSendPersonalDataDialog(Activity activity, OnDialogResponseListener listener) {
        showDialog(activity, "Personal data", "Stop sending usage data?", true, listener).show();
    }

    public void showErasePersonalDataDialog(Activity activity, OnDialogResponseListener listener) {
        showDialog(activity, "Personal data", "Erase the usage data kept for you?", true, listener).show();
    }

    private AlertDialog.Builder showDialog(Activity activity, String title, String message, boolean cancelable,
                                           final OnDialogResponseListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveButtonClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNegativeButtonClick();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onDialogCancel();
                    }
                });
    }

    public interface OnDialogResponseListener {
        void onDialogCancel();

        void onNegativeButtonClick();

        void onPositiveButtonClick();
    }

    public interface OnPrivacyPolicyClickListener {
        void onClick();
    }
}
