/*
 * Tests the web page screen and the debug screens by driving real activities. The web test scans a
 * link through the main screen's scan fragment and opens the result screen from the intent that
 * scan started. It then clicks the result's second action card and builds the web screen from the
 * intent that click started. The debug tests build BBaseTestActivity through debugScreen, which
 * gives it a calling activity for its caller check. They wait for the SDK token first, because row
 * 5 of the list shows it. One test counts list updates with no token; the other toggles debug mode
 * from a button and from the options menu.
 */
package com.obmeren.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.func.debug.BBaseTestActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obmeren.act.MainActivity;
import com.obmeren.act.ResultActivity;
import com.obmeren.act.TestActivity;
import com.obmeren.act.WebActivity;
import com.obmeren.fragment.ScanFragment;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: the web page screen, and the debug screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    @Test
    public void openCardShowsTheLinkInTheWebScreen() {
        // setup() runs the activity through create, start and resume, so the scan fragment is
        // attached by the time it is searched for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // handleResult takes the decoded result as a camera scan would deliver it; the result
        // screen's start intent is left queued on the main activity's shadow.
        Screens.find(main.getSupportFragmentManager(), ScanFragment.class)
                .handleResult(new Result("https://example.com/page", null, null, BarcodeFormat.QR_CODE));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewGroup) result.findViewById(R.id.action_container)).getChildAt(1).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // and handed straight to the web screen.
        Intent toWeb = shadowOf(result).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
        // The web view's shadow records the URL last passed to it, so this checks that the link
        // crossed both intents unchanged.
        assertEquals("https://example.com/page",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Link", Screens.toolbarTitle(web));

        // Without the intent that carries the link, the web screen is expected to finish during
        // setup.
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }

    /** The debug screen as an explicit intent starts it, for a result of the given caller. */
    private static ActivityController<BBaseTestActivity> debugScreen(ComponentName caller) {
        // The controller is returned before setup so that the caller is already set when onCreate
        // checks it; the shadow's setCallingActivity is what the activity's getCallingActivity
        // returns.
        ActivityController<BBaseTestActivity> screen = Robolectric.buildActivity(BBaseTestActivity.class,
                new Intent(bbase.app(), BBaseTestActivity.class));
        shadowOf(screen.get()).setCallingActivity(caller);
        return screen;
    }

    @Test
    public void debugScreenWithoutTokenAsksOnceASecondAndLeavesCleanly() throws Exception {
        // The activation must end first, or its token write could land after the token is cleared
        // on the next line.
        Screens.waitFor(() -> bbase.getToken() != null);
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null);
        // No activation answers.
        Activator.getInstance(bbase.app()).setDelegate(result -> result.onResult(""));
        // TestActivity belongs to the app itself, so this caller passes the check that refuses the
        // stranger in the last test.
        ActivityController<BBaseTestActivity> controller = debugScreen(
                new ComponentName(bbase.app(), TestActivity.class)).setup();
        ListView list = controller.get().findViewById(R.id.list_view);
        // A one-element array lets the anonymous observer change a count that the method reads
        // afterwards.
        int[] updates = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updates[0]++;
            }
        });
        // Five seconds of looper time pass, running whatever the screen posts; at up to three
        // changes per update and one update a second, the count must stay at or under 3 * 5 = 15.
        Screens.idleFor(Duration.ofSeconds(5));
        // At most one update a second, each clearing, refilling and redrawing the list.
        assertTrue(String.valueOf(updates[0]), updates[0] > 0 && updates[0] <= 3 * 5);
        // Row 5 shows the token, which stays null because the activation delegate answers with an
        // empty result.
        assertEquals("Token: null", list.getAdapter().getItem(5));

        // Pull to refresh, then leave before it ends.
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Destroying the screen while the refresh runs, then idling two more seconds, lets the
        // test fail if leftover refresh work throws after destroy.
        controller.pause().stop().destroy();
        Screens.idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void debugScreensToggleDebugAndListTheAppState() throws Exception {
        // The button toggles the same flag that bbase.isDebug reads.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        Button toggle = test.findViewById(R.id.btn_test_debug);
        // The starting state is read rather than assumed: starting from false, the click makes
        // isDebug true and the button reads "debug:false".
        boolean debug = bbase.isDebug();
        toggle.performClick();
        assertEquals(!debug, bbase.isDebug());
        assertEquals("debug:" + debug, toggle.getText().toString());

        // Row 5 must show a real token, so the activation has to end before the screen fills its
        // list.
        Screens.waitFor(() -> bbase.getToken() != null);
        // The test screen's own component passes as a caller from this app.
        BBaseTestActivity screen = debugScreen(test.getComponentName()).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals("ApplicationId: com.qrcode.barcode.reader.scanner.free", list.getAdapter().getItem(0));
        assertEquals("Token: " + bbase.getToken(), list.getAdapter().getItem(5));
        // The action bar holds the debug menu.
        assertTrue(screen.getSupportActionBar().isShowing());
        // RoboMenu gives a menu to inflate into, as the test calls the menu callbacks itself.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        // After the prepare step the item's check mark follows the current debug flag.
        assertEquals(bbase.isDebug(), menu.findItem(R.id.debug_mode).isChecked());
        // Selecting the item flips the flag once more, back to its value from before the button
        // click.
        screen.onOptionsItemSelected(menu.findItem(R.id.debug_mode));
        assertEquals(debug, bbase.isDebug());

        // Started by another app: refused, as its signature can't be checked.
        BBaseTestActivity stranger = debugScreen(new ComponentName("org.example.other", "Tool")).setup().get();
        assertTrue(stranger.isFinishing());
        assertEquals("Wrong Signature", ShadowToast.getTextOfLatestToast());
        // Refusing the stranger leaves the screen opened by the app's own caller running.
        assertFalse(screen.isFinishing());
    }
}
