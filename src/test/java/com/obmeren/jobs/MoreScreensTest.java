package com.obmeren.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.daltedex.business.bbase;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: the web page screen, and the debug screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    @Test
    public void openCardShowsTheLinkInTheWebScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.find(main.getSupportFragmentManager(), ScanFragment.class)
                .handleResult(new Result("https://example.com/page", null, null, BarcodeFormat.QR_CODE));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewGroup) result.findViewById(R.id.action_container)).getChildAt(1).performClick();
        Intent toWeb = shadowOf(result).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
        assertEquals("https://example.com/page",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Link", Screens.toolbarTitle(web));

        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }

    @Test
    public void debugScreensToggleDebugAndListTheAppState() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        Button toggle = test.findViewById(R.id.btn_test_debug);
        boolean debug = bbase.isDebug();
        toggle.performClick();
        assertEquals(!debug, bbase.isDebug());
        assertEquals("debug:" + debug, toggle.getText().toString());

        Screens.waitFor(() -> bbase.getToken() != null);
        BBaseTestActivity screen = Robolectric.buildActivity(BBaseTestActivity.class,
                new Intent().setClassName(test, BBaseTestActivity.class.getName())).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals("ApplicationId: com.qrcode.barcode.reader.scanner.free", list.getAdapter().getItem(0));
        assertEquals("Token: " + bbase.getToken(), list.getAdapter().getItem(5));
        // The action bar holds the debug menu.
        assertTrue(screen.getSupportActionBar().isShowing());
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertEquals(bbase.isDebug(), menu.findItem(R.id.debug_mode).isChecked());
        screen.onOptionsItemSelected(menu.findItem(R.id.debug_mode));
        assertEquals(debug, bbase.isDebug());

        // Started by another app: refused, as its signature can't be checked.
        ActivityController<BBaseTestActivity> other = Robolectric.buildActivity(BBaseTestActivity.class);
        other.get().setIntent(new Intent().setComponent(
                new ComponentName("org.example.other", BBaseTestActivity.class.getName())));
        BBaseTestActivity stranger = other.setup().get();
        assertTrue(stranger.isFinishing());
        assertEquals("Wrong Signature", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
