/*
 * Drives the scanning flows of MainActivity's second tab end to end, with native graphics so
 * images really decode, and with FakeCamera in place of the platform camera. setUp registers a
 * back camera turned 90 degrees, encodes a 320x240 white JPEG with a dark bar as the picture,
 * opens the main screen on its second tab and creates the preview surface so shots can be taken.
 * Each test then clicks through shooting, cropping (EditImageActivity), styling
 * (PDFImageActivity), batch preview and the document grid, building each next screen from the
 * intent the previous one started. Saved files under ScanFileUtil.rootDir are checked by decoding
 * only their bounds.
 */
package com.obmeren.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.act.DocBatchPreviewActivity;
import com.obmeren.act.DocListActivity;
import com.obmeren.act.DocPagerActivity;
import com.obmeren.act.EditImageActivity;
import com.obmeren.act.MainActivity;
import com.obmeren.act.PDFImageActivity;
import com.obmeren.camera.DocCameraPreview;
import com.obmeren.util.ScanFileUtil;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: a document from a single shot, and one from a batch of shots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DocScanTest.FakeCamera.class)
public class DocScanTest {
    /** The camera: focuses at once, unless told to hold, and takes the given picture, or fails. */
    @Implements(Camera.class)
    public static class FakeCamera extends ShadowCamera {
        /**
         * JPEG bytes handed to the jpeg callback; the fields are static because Robolectric makes
         * the shadow instances itself, so tests reach this state through the class, and setUp
         * resets all three since statics outlive a test.
         */
        static byte[] picture;
        /**
         * While true, autoFocus never calls back, so a shot stays pending as if focusing never
         * ended.
         */
        static boolean holdFocus;
        /**
         * While true, takePicture throws before any callback runs.
         */
        static boolean fail;

        /**
         * Reports a successful focus at once, on the calling thread, with a null camera argument.
         */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            if (!holdFocus) {
                callback.onAutoFocus(true, null);
            }
        }

        /**
         * Only the jpeg callback is used; shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (fail) {
                throw new RuntimeException("takePicture failed");
            }
            // The same bytes go out on every shot, with a null camera argument.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /**
     * Kept so a test can pause and resume the main screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Camera 0 is back-facing with orientation 90, which is why the single-shot test expects
        // the saved 320x240 shot to come out 240 wide.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // A landscape shot of a page with a line of text.
        Bitmap page = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // White page with a filled bar from x 40 to 280 and y 100 to 130, drawn in the default
        // Paint colour, black.
        page.eraseColor(Color.WHITE);
        new Canvas(page).drawRect(40, 100, 280, 130, new Paint());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90; the encoded picture stays 320x240.
        page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        FakeCamera.picture = jpeg.toByteArray();
        // Reset both flags so a test that set them cannot affect the next.
        FakeCamera.holdFocus = false;
        FakeCamera.fail = false;

        // setup() runs create, start and resume, so views can be found right away.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // No real surface is created under Robolectric, so the surface callback is called by hand
        // before any shot.
        previewReady();
    }

    private void previewReady() {
        // The preview is the first child of its container; the cast fails if the layout puts
        // anything else first.
        DocCameraPreview preview = (DocCameraPreview) ((ViewGroup) main.findViewById(R.id.surface_view_content)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
    }

    /**
     * Clicks the given mode button, then lets 800 ms of scheduled main-thread work run so the
     * shot's callbacks finish.
     */
    private void shoot(int modeButton) {
        main.findViewById(modeButton).performClick();
        Screens.idleFor(Duration.ofMillis(800));
    }

    /** Opens the batch from its counter, which shows the given count. */
    private DocBatchPreviewActivity openBatch(String count) {
        // The count is checked first so a wrong number of kept shots fails here, not on a later
        // screen.
        assertEquals(count, ((TextView) main.findViewById(R.id.tv_batch_cnt)).getText().toString());
        main.findViewById(R.id.layout_batch_counter).performClick();
        // getNextStartedActivity consumes the intent main started from the counter tap, and the
        // batch preview is built from it.
        return Robolectric.buildActivity(DocBatchPreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixels are allocated; the result is {width,
     * height}, and both are -1 if the file cannot be decoded.
     */
    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void singleShotIsCroppedTurnedStyledRenamedAndSaved() {
        // In single mode a shot leads straight to the crop screen.
        shoot(R.id.iv_single_mode);
        Intent toCrop = shadowOf(main).getNextStartedActivity();
        String original = toCrop.getBundleExtra("scanner_image_bundle").getString("scanner_image_path");
        // Saved upright for the camera, among the single-shot originals.
        assertEquals(ScanFileUtil.rootDir + "My Origin Doc", new File(original).getParent());
        // 240 wide: the 320x240 picture turned upright by the camera's 90-degree orientation.
        assertEquals(240, size(original)[0]);

        // One turn right, then confirm.
        EditImageActivity crop = Robolectric.buildActivity(EditImageActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.right_rotate).performClick();
        crop.findViewById(R.id.ok).performClick();
        PDFImageActivity style = Robolectric.buildActivity(PDFImageActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
        // Lets the styling screen finish loading its image before its buttons are used.
        Screens.idle();
        style.findViewById(R.id.iv_setting).performClick();
        Screens.idle();
        // The rename dialog is found by its tag "dialog".
        DialogFragment rename = (DialogFragment) style.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) rename.getDialog().findViewById(R.id.x_edit)).setText(" Receipts ");
        // Confirm the new name, then finish styling.
        rename.getDialog().findViewById(R.id.rename_ok).performClick();
        style.findViewById(R.id.ok).performClick();

        Intent toGrid = shadowOf(style).getNextStartedActivity();
        // The typed " Receipts " arrives trimmed.
        assertEquals("Receipts", toGrid.getStringExtra("doc_name"));
        DocPagerActivity grid = Robolectric.buildActivity(DocPagerActivity.class, toGrid).setup().get();
        // The grid holds the one page.
        assertEquals(1, ((RecyclerView) grid.findViewById(R.id.docs_recycler)).getAdapter().getItemCount());
        // The page is stored in a folder named after the document.
        File[] pages = new File(ScanFileUtil.rootDir + "Receipts").listFiles();
        assertEquals(1, pages.length);
        int[] pageSize = size(pages[0].getPath());
        // 320x240: the 240x320 original turned right once.
        assertEquals(320, pageSize[0]);
        assertEquals(240, pageSize[1]);
    }

    @Test
    public void shotsGoOnAfterALeaveWhileFocusingAndAFailedShot() throws Exception {
        // The first tap switches to batch mode; each later tap through shoot takes a shot.
        main.findViewById(R.id.iv_batch_mode).performClick();
        // This first shot never gets a focus callback, so it stays unfinished.
        FakeCamera.holdFocus = true;
        shoot(R.id.iv_batch_mode);
        // Away to another screen and back while the camera focuses.
        controller.pause().resume();
        // Resuming does not recreate the surface here, so its callback is run again as a real
        // return would do.
        previewReady();
        FakeCamera.holdFocus = false;
        // Wall-clock sleeps over three seconds get each later shot past the
        // one-shot-per-three-seconds limit; looper time alone does not.
        FakeCamera.fail = true;
        Thread.sleep(3100);
        // This shot throws inside takePicture.
        shoot(R.id.iv_batch_mode);
        FakeCamera.fail = false;
        Thread.sleep(3100);
        // Only this shot succeeds; the counter must read 1, so neither the pending nor the failed
        // shot added a page.
        shoot(R.id.iv_batch_mode);

        // The only page deleted, the closing preview takes no more taps.
        DocBatchPreviewActivity preview = openBatch("1");
        // Deleting the only page finishes the preview.
        preview.findViewById(R.id.iv_delete).performClick();
        assertTrue(preview.isFinishing());
        // Taps on the finishing screen must not throw; the test passes if nothing does.
        preview.findViewById(R.id.iv_edit).performClick();
        preview.findViewById(R.id.iv_delete).performClick();
    }

    @Test
    public void batchIsPreviewedEditedDownAndSavedAsOneDocument() throws Exception {
        // Switch to batch mode; the next tap shoots.
        main.findViewById(R.id.iv_batch_mode).performClick();
        shoot(R.id.iv_batch_mode);
        // The camera takes one shot every three seconds at most.
        Thread.sleep(3100);
        // The sleep above clears the three-second limit, so this second shot is kept.
        shoot(R.id.iv_batch_mode);
        DocBatchPreviewActivity preview = openBatch("2");
        TextView pager = preview.findViewById(R.id.tv_batch_pager);
        // The pager text is position/total.
        assertEquals("1/2", pager.getText().toString());
        // Page 1 is turned, then page 2 is edited and deleted: page 1's edit is what is saved.
        RecyclerView pages = preview.findViewById(R.id.rcv_doc_batch_preview);
        // Each pass edits the current page, turns it right, hands the crop's result back, then
        // scrolls one page width; the second scroll is past the end, so it stays on page 2.
        for (int page = 0; page < 2; page++) {
            preview.findViewById(R.id.iv_edit).performClick();
            Intent toCrop = shadowOf(preview).getNextStartedActivity();
            EditImageActivity crop = Robolectric.buildActivity(EditImageActivity.class, toCrop).setup().get();
            crop.findViewById(R.id.right_rotate).performClick();
            crop.findViewById(R.id.ok).performClick();
            // Delivers the crop result to the preview as if the crop screen had returned.
            shadowOf(preview).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
            // A fixed 320x480 size lets a 320 px scroll move exactly one page.
            pages.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            pages.layout(0, 0, 320, 480);
            pages.smoothScrollBy(320, 0);
            // A second of looper time lets the smooth scroll settle and the pager text update.
            Screens.idleFor(Duration.ofSeconds(1));
        }
        assertEquals("2/2", pager.getText().toString());
        // Deleting page 2 leaves page 1 with its single turn.
        preview.findViewById(R.id.iv_delete).performClick();
        assertEquals("1/1", pager.getText().toString());
        // Saves the batch as one document.
        preview.findViewById(R.id.iv_preview_nike).performClick();
        // Polls until the preview has started the next screen.
        Screens.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent toGrid = shadowOf(preview).getNextStartedActivity();
        assertEquals(DocPagerActivity.class.getName(), toGrid.getComponent().getClassName());
        // Saving the batch starts a new one on the Docs tab.
        assertTrue(main.findViewById(R.id.layout_batch_counter).getVisibility() != View.VISIBLE);

        // A fresh document list reads the saved documents.
        DocListActivity list = Robolectric.buildActivity(DocListActivity.class).setup().get();
        RecyclerView docs = list.findViewById(R.id.recycler_view);
        // measure(0, 0) passes unspecified specs; the fixed layout then creates row views.
        docs.measure(0, 0);
        docs.layout(0, 0, 320, 480);
        // The first row is expected to be the document just saved.
        ViewGroup row = (ViewGroup) docs.getChildAt(0);
        assertEquals(toGrid.getStringExtra("doc_name"), ((TextView) row.findViewById(R.id.doc_name)).getText().toString());
        // One page: the deleted page is not stored.
        assertEquals("1", ((TextView) row.findViewById(R.id.doc_num)).getText().toString());
        // The first file in the document's folder is 320 wide.
        assertEquals(320, size(new File(ScanFileUtil.rootDir + toGrid.getStringExtra("doc_name")).listFiles()[0].getPath())[0]);
        // The last-edit date is today's date as yyyy/MM/dd in the US locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()),
                ((TextView) row.findViewById(R.id.last_edit)).getText().toString());
    }
}
