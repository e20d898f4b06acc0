/*
 * Launch screen that preloads an ad id and records the shortcut entry, then after a 500 ms delay
 * checks the camera and storage permissions. When all are granted it opens MainActivity and
 * finishes. When any is missing, a dialog offers to request them or to quit. delayFinished makes
 * each later onResume repeat the check, so returning from the permission prompt leads on to the
 * main screen once access is granted.
 */
package com.obmeren.act;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gz.gb.gbpermisson.check.PermissionChecker;
import com.gz.gb.gbpermisson.host.ActivityPermissionHost;
import com.gz.gb.gbpermisson.request.PermissionRequester;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.ads.AdDelegate;
import com.obmeren.widget.DialogBuilder;
import com.evrelia.shortcut.ShortcutRecorder;

public class SplashActivity extends AppCompatActivity {

    /**
     * Stays false until the delayed check has run, so a resume before then does not check
     * permissions.
     */
    private boolean delayFinished = false;
    private final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionRequester permissionRequester = new PermissionRequester(new ActivityPermissionHost(this));
    private PermissionChecker permissionChecker = new PermissionChecker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AdDelegate.preloadDavinciId0();
        ShortcutRecorder.recordShortcutEntry(this);

        // The check is posted on the root view 500 ms after creation.
        findViewById(R.id.ll_root).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing opens once the user has left with back.
                if (isFinishing()) {
                    return;
                }
                checkPermissions(permissions);
                // Set after the first check, so only later resumes repeat it.
                delayFinished = true;
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (delayFinished) {
            checkPermissions(permissions);
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps back navigation from MainActivity away from the splash screen.
        finish();
    }

    private void checkPermissions(final String... permissions) {
        // Every permission in the array must be granted; any missing one shows the dialog.
        if (!permissionChecker.hasPermissions(this, permissions)) {
            new DialogBuilder(this)
                    .setTitleAndMessage(R.string.dialog_title_permission, R.string.dialog_msg_permission)
                    .setPositiveButton(R.string.dialog_goto_permission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No result callback is handled here; the next onResume repeats the
                            // check because delayFinished is true.
                            permissionRequester.request();
                        }
                    })
                    .setNegativeButton(R.string.dialog_deny_permission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining closes the splash without opening the main screen.
                            finish();
                        }
                    })
                    .show();
        } else {
            goToMain();
        }
    }
}
