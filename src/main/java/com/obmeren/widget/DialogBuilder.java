/*
 * Fluent helper that builds an AlertDialog from a custom title-and-message layout with optional
 * buttons and a cancel listener. setTitleAndMessage creates the dialog, so it must be called
 * first. The button and cancel setters, and show, work on that dialog and would throw a
 * NullPointerException before it exists. The button text color is applied when the dialog is
 * shown, because the dialog's button views are only reachable then.
 */
package com.obmeren.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;

public class DialogBuilder {
    /**
     * Shared listener for a button that only needs to close the dialog, since an AlertDialog
     * dismisses itself after a button click.
     */
    public static final DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    private AlertDialog dialog;
    private Activity activity;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public DialogBuilder setTitleAndMessage(int titleRes, int messageRes) {
        final Resources resources = activity.getResources();
        View view = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_alert_dialog_title);
        titleView.setText(resources.getString(titleRes));
        TextView messageView = (TextView) view.findViewById(R.id.tv_alert_dialog_msg);
        messageView.setText(resources.getString(messageRes));
        // Each call builds a fresh dialog, so buttons or a cancel listener set before a repeated
        // call are lost.
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The onShow parameter shadows the field, so the field is reached through
                // DialogBuilder.this.
                DialogBuilder.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.alert_dialog_btn));
                DialogBuilder.this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.alert_dialog_btn));
            }
        });
        return this;
    }

    /**
     * The label is resolved from the resource id at this call, not when the dialog is shown.
     */
    public DialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(textRes), listener);
        return this;
    }

    public DialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(textRes), listener);
        return this;
    }

    public DialogBuilder setCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
