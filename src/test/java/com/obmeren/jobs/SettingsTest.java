/*
 * Tests the settings screen and the notification service. The settings tests flip SwitchButtons
 * with setChecked and check both the stored preference and the service start or stop that follows.
 * They also check that a European locale shows the personal-data rows and that cancelling the
 * opt-out dialog undoes it. Locale.setDefault changes the default for the whole process, so the
 * locale in place when the test instance is made is put back after each test. The service test
 * drives the service's callbacks by hand and reads its foreground notification.
 */
package com.obmeren.jobs;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.daltedex.business.bbase;
import com.kyleduo.switchbutton.SwitchButton;
import com.obmeren.act.SettingActivity;
import com.obmeren.act.SplashActivity;
import com.obmeren.service.NotificationService;
import com.obmeren.util.AppPrefs;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: the settings screen and the notification service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new instance for each test, so this holds the locale from before that test.
     */
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        // Without this, the German locale from one test would leak into the tests that follow.
        Locale.setDefault(locale);
    }

    @Test
    public void notificationSwitchRunsTheServiceAndLinksOpen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Settings", Screens.toolbarTitle(settings));
        // Under the starting locale both personal-data rows are hidden, unlike under the German
        // locale below.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_send_personal).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.erase_ll).getVisibility());

        ((SwitchButton) settings.findViewById(R.id.btn_switch)).setChecked(true);
        // setChecked fires the switch's listener, so the preference and the service start follow
        // with no click.
        assertTrue(AppPrefs.isNotificationEnabled());
        // getNextStartedService and getNextStoppedService each take the oldest queued intent, so
        // start and stop are matched in order.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ((SwitchButton) settings.findViewById(R.id.btn_switch)).setChecked(false);
        assertFalse(AppPrefs.isNotificationEnabled());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        settings.findViewById(R.id.tv_privacy).performClick();
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The privacy row opens its link as a VIEW intent.
        assertEquals("https://policy.example/privacy", link.getDataString());
    }

    @Test
    public void europeanUserCanStopAndKeepSendingPersonalData() {
        // The locale is set before the screen is built, so its onCreate already sees Germany.
        Locale.setDefault(Locale.GERMANY);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_send_personal).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.erase_ll).getVisibility());
        SwitchButton personal = settings.findViewById(R.id.btn_personal);
        // Sending personal data starts switched on.
        assertTrue(personal.isChecked());

        personal.setChecked(false);
        // Turning the switch off stops the sending at once, before any answer to the dialog it
        // shows.
        assertFalse(bbase.gdpr().isSendPersonalDataEnable());
        ShadowDialog.getLatestDialog().cancel();
        // Runs what the cancel posted, after which both the switch and the sending are on again.
        Screens.idle();
        assertTrue(personal.isChecked());
        assertTrue(bbase.gdpr().isSendPersonalDataEnable());
    }

    @Test
    public void notificationServiceKeepsItsNotificationUp() throws Exception {
        // Only create() runs on the controller; onStartCommand is called by hand with flags 0 and
        // start id 1.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification's tap opens the splash screen; the PendingIntent's shadow gives back
        // the intent it wraps.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        service.onDestroy();
        // onDestroy takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
