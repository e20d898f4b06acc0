package com.obmeren.jobs;

import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.SharePreUtils;
import com.obmeren.act.MainActivity;
import com.obmeren.act.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 18 and 19: page times with the app session, and the token activation. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Test
    public void switchingScreensRecordsPageTimesWithTheAppSession() {
        // A phone that has been on for a while: the first start opens a new app session.
        Screens.idleFor(Duration.ofSeconds(31));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        String session = bbase.tracer().getAppSessionId();
        // A session id of "0" means no session was opened.
        assertNotEquals("0", session);
        assertEquals("MainActivity", bbase.tracer().getTopActivity());

        // The order follows a real switch: the old screen pauses, the new one comes up, then the
        // old one stops.
        main.pause();
        Robolectric.buildActivity(SettingActivity.class).setup();
        main.stop();
        assertEquals("SettingActivity", bbase.tracer().getTopActivity());
        List<String> records = Screens.pageRecords();
        String mainRecord = null;
        // If several records match, the last one is kept.
        for (String record : records) {
            if (record.contains("page_name=MainActivity")) {
                mainRecord = record;
            }
        }
        assertTrue(records.toString(), mainRecord != null);
        assertTrue(mainRecord.contains("session_id=" + session));
        assertTrue(mainRecord.contains("page_type=activity"));
        // The fragments of the main screen are timed too.
        assertTrue(records.toString().contains("page_name=ScanFragment"));
        assertTrue(records.toString().contains("page_type=fragment"));
    }

    @Test
    public void startActivatesOnceAndKeepsTheToken() throws Exception {
        // The old token is the last thing the activation keeps.
        Screens.waitFor(() -> SharePreUtils.getInstance().getStringValue(SettingId.ACTIVATE_OLD_TOKEN) != null);
        String token = bbase.getToken();
        // The token is 32 lowercase hex characters.
        assertTrue(token, token.matches("[0-9a-f]{32}"));
        assertEquals(token, SharePreUtils.getInstance().getStringValue(SettingId.ACTIVATE_OLD_TOKEN));
        // After the first activation, the last activated version is 1.
        assertEquals(1, SharePreUtils.getInstance().getIntValue(SettingId.LAST_ACTIVATE_VERSION));

        // With a token kept, the next start does not activate again.
        final List<String> told = new ArrayList<>();
        // After the old token, the activation tells its listeners; let it end first.
        Thread.sleep(200);
        Activator.getInstance(RuntimeEnvironment.getApplication()).registerActivateListener(told::add);
        TokenProvider.checkToken(RuntimeEnvironment.getApplication());
        // Gives any activation started by the check time to report.
        Thread.sleep(200);
        // No listener call means no activation ran, and the token is unchanged.
        assertTrue(told.isEmpty());
        assertEquals(token, bbase.getToken());
    }
}
