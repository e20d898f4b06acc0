/*
 * Stand-in for the business SDK's rating prompt: a dialog of one to five stars whose choice
 * reaches the listener. Nothing is sent to a store.
 */
package com.daltedex.business.func.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class RateManger {
    private String shortTitle;
    private onRateClickListener listener;

    public void setShortTitle(String title) {
        shortTitle = title;
    }

    public void showRateDialog(Context context, String feedbackEmail) {
        String[] stars = {"1 star", "2 stars", "3 stars", "4 stars", "5 stars"};
        new AlertDialog.Builder(context)
                .setTitle("Rate " + shortTitle)
                .setItems(stars, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onRateClick(which + 1);
                    }
                })
                .show();
    }

    public void setOnRateClickListener(onRateClickListener listener) {
        this.listener = listener;
    }

    public interface onRateClickListener {
        void onRateClick(int rateNum);
    }
}
