/*
 * Shows a centered, dimmed rename dialog whose text field starts with a given name, and reports
 * the outcome to a RenameCallback. The OK button dismisses the dialog and passes the trimmed text
 * to onRename. The cancel button dismisses it and calls onCancel. Each dismissal also reaches
 * onDismiss, which sends the field's current trimmed text to onDismissed, so the callback gets
 * onDismissed in addition to onRename or onCancel.
 */
package com.obmeren.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.widget.XEditText;

@SuppressLint("ValidFragment")
public class DocRenameDialogFragment extends DialogFragment {
    /**
     * May stay null, in which case initViews leaves the text field unfilled.
     */
    private String initialName;
    private RenameCallback callback;
    private XEditText nameEditor;

    public interface RenameCallback {
        void onRename(String newName);

        void onDismissed(String name);

        void onCancel();
    }

    public static DocRenameDialogFragment newInstance(RenameCallback callback, String initialName) {
        DocRenameDialogFragment docRenameDialogFragment = new DocRenameDialogFragment();
        docRenameDialogFragment.setInitialName(initialName);
        docRenameDialogFragment.setCallback(callback);
        return docRenameDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (callback == null) {
            // Recreated by the system, as after a turn of the screen: the host screen is the callback.
            callback = (RenameCallback) getActivity();
        }
        Dialog dialog = new Dialog(getActivity(), R.style.FragmentDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.fragment_doc_rename_dialog, null);
        dialog.setContentView(view);
        initViews(view);
        // Touches outside the window do not close the dialog; the callback's onCancel is invoked
        // only from the cancel button's handler.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The window spans the screen width, wraps its content height and is centered, with a dim
        // amount of 0.6 behind it; the transparent background lets the layout's own background
        // show.
        windowParams.dimAmount = 0.6f;
        windowParams.gravity = Gravity.CENTER;
        windowParams.alpha = 1f;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    private void initViews(View view) {
        nameEditor = ((XEditText) view.findViewById(R.id.x_edit));
        if (initialName != null) {
            nameEditor.setText(initialName);
            // Places the cursor after the last character, for example at position 8 for an
            // 8-character name.
            nameEditor.setSelection(initialName.length());
        }
        view.findViewById(R.id.rename_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onRename(nameEditor.getTrimmedString());
            }
        });
        view.findViewById(R.id.rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Depends on initViews having set nameEditor, and on callback having been set either by
        // newInstance or from the host activity in onCreateDialog.
        callback.onDismissed(nameEditor.getTrimmedString());
    }

    public void setInitialName(String initialName) {
        this.initialName = initialName;
    }

    public void setCallback(RenameCallback callback) {
        this.callback = callback;
    }
}
