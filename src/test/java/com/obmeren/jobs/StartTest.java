/*
 * Tests the application's start and the splash screen's permission gate. The application has
 * started before each test, so its SDK tracer, install date and first-launch flag are checked
 * directly. With both camera and storage permissions granted, the splash screen starts the main
 * screen after a delay and finishes. With storage missing, it shows a dialog whose positive button
 * opens the app's settings page and whose negative button closes the splash without starting
 * anything.
 */
package com.obmeren.jobs;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.app.AlertDialog;

import com.daltedex.business.bbase;
import com.daltedex.business.func.apptracer.AppTracerImpl;
import com.daltedex.business.utils.SharePreUtils;
import com.obmeren.act.MainActivity;
import com.obmeren.act.SplashActivity;
import com.obmeren.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the application's start and the splash screen's permission gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsTheSdkPrefsAndTracer() {
        assertTrue(bbase.tracer() instanceof AppTracerImpl);
        // The first-install date key is written during the application's start.
        assertTrue(SharePreUtils.getInstance().contains("/DATE_APP_FIRST_INSTALL"));
        // The first launch is seen once, then cleared for the next process.
        assertTrue(AppPrefs.isFirstLaunch());
        // The stored flag already reads false while isFirstLaunch still answers true for this
        // process.
        assertFalse(SharePreUtils.getInstance().getBoolean("app_first_launch_n", true));
    }

    @Test
    public void grantedPermissionsLeadToTheMainScreen() {
        // Both permissions the splash checks are granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts during setup; the main screen comes after a delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 500 ms of looper time is past that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingPermissionAsksToGrantOrLeave() {
        // Only the camera is granted, so the storage permission is missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sends the user to this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // The same dialog is used again to press its negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Leaving starts nothing; the settings intent was already taken off the queue above.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
