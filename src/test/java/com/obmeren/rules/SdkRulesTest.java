/*
 * Robolectric tests for the page-time tracer reached through bbase.tracer() and for token
 * activation through TokenProvider and Activator, checked through SharePreUtils values and the
 * records Screens.pageRecords() reads from the log. They depend on the application's start, which
 * registers the tracer and begins an activation. Token tests first wait for that activation to
 * finish, then rewrite the stored settings, and then clear the Activator singleton so that
 * Activator.getInstance builds a fresh one over those settings.
 */
package com.obmeren.rules;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.apptracer.AppTracerImpl;
import com.daltedex.business.func.apptracer.PageType;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.IActivatorDelegate;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.SharePreUtils;
import com.obmeren.act.MainActivity;
import com.obmeren.jobs.Screens;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK parts the app owns: the tracer's sessions and page times, and the token's rules. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * The Robolectric application. SharePreUtils.getInstance(app) gives every test the same
     * preference store.
     */
    private final Application app = RuntimeEnvironment.getApplication();



    @Test
    public void appSessionLastsUntilThirtySecondsInBackground() throws Exception {
        AppTracerImpl tracer = (AppTracerImpl) bbase.tracer();
        // Idling 31 s first puts the tracer in the state this test checks for later: more than
        // thirty seconds have passed, whatever the earlier state was.
        Screens.idleFor(Duration.ofSeconds(31));
        tracer.onAppEnterForeground();
        String session = tracer.getAppSessionId();
        tracer.onAppEnterBackground();
        // Going to the background ends the page session at once ("-1"). The app session stays
        // open.
        assertEquals("-1", tracer.getPageSessionId());
        // 20 s is under the thirty-second limit, so coming back to the foreground keeps the same
        // app session id.
        Screens.idleFor(Duration.ofSeconds(20));
        tracer.onAppEnterForeground();
        assertEquals(session, tracer.getAppSessionId());

        tracer.onAppEnterBackground();
        // 31 s in the background is past the limit, so the app session id is already "-1" before
        // the app returns.
        Screens.idleFor(Duration.ofSeconds(31));
        assertEquals("-1", tracer.getAppSessionId());
        // Ids are made from the wall clock, which the fake clock does not move.
        Thread.sleep(5);
        tracer.onAppEnterForeground();
        assertNotEquals(session, tracer.getAppSessionId());
        assertNotEquals("-1", tracer.getAppSessionId());
    }

    @Test
    public void pageTimesCountFromTheLatestStartAndHiddenFragmentsOnce() throws Exception {
        AppTracerImpl tracer = (AppTracerImpl) bbase.tracer();
        ShadowLog.clear();
        // An end with no matching start writes no record.
        tracer.traceEnd("Never", false, PageType.activity);
        assertTrue(Screens.pageRecords().isEmpty());
        tracer.traceStart("Page");
        Thread.sleep(30);
        // A null page type is recorded as "activity", and each entry of the extra map appears as
        // key=value.
        tracer.traceEnd("Page", false, null, Collections.<String, Object>singletonMap("extra", "1"));
        String record = Screens.pageRecords().get(0);
        assertTrue(record, record.contains("page_type=activity") && record.contains("extra=1"));
        // The regex keeps only the digits after "duration=", so "page_type=activity duration=31
        // extra=1" gives 31. It must cover the 30 ms slept.
        long duration = Long.parseLong(record.replaceAll(".*duration=(\\d+).*", "$1"));
        assertTrue(duration >= 30);

        Fragment fragment = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getSupportFragmentManager().getFragments().get(0);
        ShadowLog.clear();
        // Visible, started, hidden, then ended: the asserts below expect exactly one record for
        // this sequence.
        tracer.traceFragmentIsVisibleToUser(fragment, "Tab", true);
        tracer.traceFragmentStart("Tab");
        tracer.traceFragmentIsVisibleToUser(fragment, "Tab", false);
        tracer.traceFragmentEnd(fragment, "Tab");
        assertEquals(1, Screens.pageRecords().size());
        assertTrue(Screens.pageRecords().get(0).contains("page_type=fragment"));

        // After a turn of the screen, the page that was on screen is timed as before.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        turned.recreate();
        ShadowLog.clear();
        ((ViewGroup) turned.get().findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        assertTrue(Screens.pageRecords().toString(), Screens.pageRecords().toString().contains("page_name=CodeFragment"));
    }

    /** Waits for the activation that the app's start began to end. */
    private void awaitStartActivation() throws InterruptedException {
        // Polls at most 100 times at 20 ms, about 2 s, until the old-token setting is non-null. On
        // timeout it returns without failing.
        for (int i = 0; i < 100 && SharePreUtils.getInstance(app).getStringValue(SettingId.ACTIVATE_OLD_TOKEN) == null; i++) {
            Thread.sleep(20);
        }
    }

    /** No Activator yet, as in a new process. */
    private static void newProcess() throws Exception {
        // Clears the static singleton by reflection. The next Activator.getInstance then builds a
        // new one.
        Field instance = Activator.class.getDeclaredField("sIns");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new process of versionCode 2, holding the token that version 1 activated. */
    private SharePreUtils updatedWithToken(String token) throws Exception {
        // Waiting first stops the start's activation from overwriting the values written below.
        awaitStartActivation();
        SharePreUtils prefs = SharePreUtils.getInstance(app);
        prefs.setStringValue(SettingId.ACTIVATE_TOKEN, token);
        prefs.setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null);
        // Together with versionCode 2 below, this makes the stored token look like it was
        // activated by an older version.
        prefs.setIntValue(SettingId.LAST_ACTIVATE_VERSION, 1);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionCode = 2;
        // Reinstalling the package with versionCode 2 changes the version the app reads.
        shadowOf(app.getPackageManager()).installPackage(info);
        newProcess();
        return prefs;
    }

    @Test
    public void startAfterAnUpdateActivatesAgain() throws Exception {
        SharePreUtils prefs = updatedWithToken("old");
        TokenProvider.checkToken(app);
        // Same 100 × 20 ms polling as awaitStartActivation, this time for the activation to record
        // version 2.
        for (int i = 0; i < 100 && prefs.getIntValue(SettingId.LAST_ACTIVATE_VERSION) != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, prefs.getIntValue(SettingId.LAST_ACTIVATE_VERSION));
        String token = prefs.getStringValue(SettingId.ACTIVATE_TOKEN);
        // The token must have been replaced by one of 32 lowercase hex characters.
        assertTrue(token, token.matches("[0-9a-f]{32}"));
    }

    @Test
    public void updateAnsweredWithTheSameTokenKeepsIt() throws Exception {
        SharePreUtils prefs = updatedWithToken("same");
        Activator activator = Activator.getInstance(app);
        // A one-element array lets the lambda store the token it is told.
        String[] told = {null};
        activator.registerActivateListener(token -> told[0] = token);
        // The delegate answers inside activate(), so the asserts below run after the result is
        // handled.
        activator.setDelegate(result -> result.onResult("auth_token=same"));
        activator.activate();
        assertEquals("same", prefs.getStringValue(SettingId.ACTIVATE_TOKEN));
        assertEquals("same", told[0]);
        // Keeping the same token still records the new version 2.
        assertEquals(2, prefs.getIntValue(SettingId.LAST_ACTIVATE_VERSION));
    }

    @Test
    public void delegatedTokenIsTakenFromItsAuthField() throws Exception {
        awaitStartActivation();
        newProcess();
        Activator activator = Activator.getInstance(app);
        SharePreUtils prefs = SharePreUtils.getInstance(app);
        // Clearing the old token before activate().
        prefs.setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null);
        activator.setDelegate(new IActivatorDelegate() {
            @Override
            public void activate(IActivateResult result) {
                // Fields are split on ';' and trimmed, so " auth_token = abc123 " yields "abc123".
                result.onResult("region=eu; auth_token = abc123 ;expires=1");
            }
        });
        activator.activate();
        assertEquals("abc123", prefs.getStringValue(SettingId.ACTIVATE_TOKEN));
        // An empty answer keeps what is stored.
        activator.setDelegate(result -> result.onResult(""));
        activator.activate();
        assertEquals("abc123", prefs.getStringValue(SettingId.ACTIVATE_TOKEN));
    }
}
