/*
 * Tests the scan page of the main screen: a camera decode, an image picked from the album, and the
 * focus hint's timer. setUp builds the main screen and finds its ScanFragment before each test.
 * Camera results go in through handleResult. A picked image is written as a PNG to the cache
 * directory and handed to onActivityResult as if the picker had answered. Reading a picked image
 * finishes later, so those tests poll with Screens.waitFor; native graphics mode gives the bitmaps
 * real pixels to encode and decode.
 */
package com.obmeren.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obmeren.act.MainActivity;
import com.obmeren.act.ResultActivity;
import com.obmeren.bean.ScanResultBean;
import com.obmeren.db.ScanResultTable;
import com.obmeren.fragment.ScanFragment;
import com.obmeren.qrcode.encoder.QrCodeEncoder;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: a code scanned by the camera, and one read from a picked image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * The controller is kept so that a test can pause and resume the main screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ScanFragment scan;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        scan = Screens.find(main.getSupportFragmentManager(), ScanFragment.class);
    }

    /**
     * Clicks the tab view at that index; the focus test uses 0 for the scan page and 1 for the
     * Docs tab.
     */
    private void showTab(int tab) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
    }

    @Test
    public void focusHintStopsWithItsPage() throws Exception {
        // Back to the app on the Docs tab, then to the scan page and away again while its hint shows.
        showTab(1);
        // Pausing and resuming while on the Docs tab acts as a return to the app.
        controller.pause().resume();
        Screens.idleFor(Duration.ofSeconds(7));
        showTab(0);
        Screens.idleFor(Duration.ofSeconds(7));
        showTab(1);
        TextView tips = main.findViewById(R.id.tv_scan_tips);
        // The hint is hidden once its page is left.
        assertEquals(View.GONE, tips.getVisibility());
        // The hint's timer turns the tip every four seconds while it runs.
        Thread.sleep(4500);
        // The sleep above passes in real time, 4500 ms being past one four-second turn; idle()
        // then runs whatever the timer posted to the main looper.
        Screens.idle();
        // The tip text has turned even though its view stays hidden.
        assertEquals(main.getString(R.string.tips_focus_code), tips.getText().toString());
    }

    @Test
    public void cameraScanOpensResultAndKeepsIt() {
        // A tel: code as the camera would decode it.
        scan.handleResult(new Result("tel:+15551234", null, null, BarcodeFormat.QR_CODE));
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // "/RESULT_TYPE" carries the type name; source 0 marks a camera scan, while a picked image
        // gives 2.
        assertEquals("TEL", result.getStringExtra("/RESULT_TYPE"));
        assertEquals(0, result.getIntExtra("scan_result_src", -1));
        // The scan is also saved once to history, its content stored without the "tel:" prefix.
        List<ScanResultBean> saved = ScanResultTable.getInstance().queryAll();
        assertEquals(1, saved.size());
        assertEquals("TEL", saved.get(0).getType());
        assertEquals("+15551234", saved.get(0).getContent());
    }

    private void pick(Bitmap image) throws Exception {
        // The album icon starts a GET_CONTENT pick; its intent is only checked, and the reply is
        // delivered by hand below.
        main.findViewById(R.id.iv_topbar_album).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(main.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        // Bitmap.compress ignores the quality for the lossless PNG format, so the file keeps every
        // pixel.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The reply goes straight to the fragment with request code 140 and RESULT_OK, carrying
        // the file's Uri as its data.
        scan.onActivityResult(140, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void pickedImageWithCodeOpensItsResult() throws Exception {
        pick(new QrCodeEncoder("https://example.com/a", 300).createBitmap());
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals("URI", result.getStringExtra("/RESULT_TYPE"));
        // Source 2 marks a picked image, against 0 for the camera.
        assertEquals(2, result.getIntExtra("scan_result_src", -1));
        assertEquals("https://example.com/a", result.getStringExtra("/RESULT_RAW"));
    }

    @Test
    public void pickedImageWithoutCodeSaysNothingFound() throws Exception {
        // An all-white 200 by 200 image holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(blank);
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Nothing found in this image", ShadowToast.getTextOfLatestToast());
        // No result screen is started when nothing is found.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
