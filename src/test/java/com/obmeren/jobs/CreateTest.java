/*
 * Walks one contact code through its life with Robolectric activity controllers. Each screen's
 * started intent is fed to the next screen's controller, so the main screen, the form, the encode
 * screen and the re-edit form run as they do in the app. The code image is checked by sampling its
 * colours, and the saved file by decoding it back with ZXing. A second test checks that a
 * re-edited code updates its record instead of adding one.
 */
package com.obmeren.jobs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.obmeren.act.EditActivity;
import com.obmeren.act.EncodeActivity;
import com.obmeren.act.MainActivity;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.db.EncodeResultTable;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: create a code: type, form, encode screen with its styles, save, share and re-edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTest {
    private static void type(EditActivity edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    /**
     * Collects the distinct ARGB values on a grid of every 7th pixel in both directions; the image
     * view must hold a BitmapDrawable, or the cast fails.
     */
    private static Set<Integer> colours(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y += 7) {
            for (int x = 0; x < bitmap.getWidth(); x += 7) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }

    /**
     * Clicks the list's index-th child view, which matches the index-th style only while the list
     * is scrolled to its start.
     */
    private static void pickStyle(EncodeActivity encode, int index) {
        RecyclerView styles = encode.findViewById(R.id.rcv_qrcode_style);
        styles.getChildAt(index).performClick();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void contactIsTypedEncodedStyledSavedSharedAndReedited() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.create_tab).performClick();
        // 14sp titles, at twice the pixels of a medium-density screen.
        TextView title = main.findViewById(R.id.icon_text_contact).findViewById(R.id.title_result_action);
        assertEquals(28f, title.getTextSize(), 0.01f);
        main.findViewById(R.id.icon_text_contact).performClick();
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        assertEquals("", Screens.toolbarTitle(edit));
        type(edit, R.id.et_common_create, "Ann Lee");
        edit.findViewById(R.id.btn_create).performClick();
        // Only the first field is filled, so the form refuses to build the code and says so in a
        // toast.
        assertEquals("Please fill in the field", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_second_create, "+15551234");
        type(edit, R.id.et_third_create, "ann@example.com");
        edit.findViewById(R.id.btn_create).performClick();

        ActivityController<EncodeActivity> encoder = Robolectric.buildActivity(EncodeActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup();
        // Building the code stores exactly one record.
        assertEquals(1, EncodeResultTable.getInstance().queryAll().size());
        // A turn of the screen saves the code no second time.
        encoder.recreate();
        EncodeActivity encode = encoder.get();
        assertEquals(1, EncodeResultTable.getInstance().queryAll().size());
        ImageView code = encode.findViewById(R.id.iv_qrcode_encode);
        // With the default style, the code contains opaque black.
        assertTrue(colours(code).contains(0xFF000000));
        // The green style fills the code with its colour, the first front-image style with its
        // image; neither with the round preview of the list.
        pickStyle(encode, 1);
        // The sampled pixels must be only green 0xFF078344 and white; a black pixel or any other
        // colour would break the set equality.
        assertEquals(new HashSet<>(Arrays.asList(0xFF078344, 0xFFFFFFFF)), colours(code));
        pickStyle(encode, 3);
        assertEquals(new HashSet<>(Arrays.asList(0xFF0D47A1, 0xFFFFFFFF)), colours(code));
        pickStyle(encode, 0);
        // Going back to style 0 brings black back.
        assertTrue(colours(code).contains(0xFF000000));

        encode.findViewById(R.id.btn_save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Only files count, so a subfolder inside the qrcode folder would not break the count of
        // one.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "qrcode").listFiles(f -> f.isFile());
        assertEquals(1, saved.length);
        // The saved JPEG must still decode as a contact card with the typed name and email.
        AddressBookParsedResult read = (AddressBookParsedResult) ResultParser.parseResult(decode(saved[0]));
        assertArrayEquals(new String[]{"Ann Lee"}, read.getNames());
        assertArrayEquals(new String[]{"ann@example.com"}, read.getEmails());

        encode.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser; the real send intent rides in its EXTRA_INTENT, and its
        // stream must be a file that exists.
        Intent share = shadowOf(encode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        encode.findViewById(R.id.iv_reedit).performClick();
        Intent reedit = shadowOf(encode).getNextStartedActivity();
        // Re-edit passes db_mode 2, the mode that the second test shows updating the stored
        // record.
        assertEquals(2, reedit.getIntExtra("db_mode", 0));
        EditActivity again = Robolectric.buildActivity(EditActivity.class, reedit).setup().get();
        // The form comes back filled from the stored code, phone number included.
        assertEquals("+15551234", ((EditText) again.findViewById(R.id.et_second_create)).getText().toString());
    }

    /**
     * Reads the JPEG's ARGB pixels into a luminance source, binarizes it and lets
     * MultiFormatReader try every format it knows; a picture with no readable code makes decode
     * throw.
     */
    private static com.google.zxing.Result decode(File jpeg) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    @Test
    public void reeditedCodeUpdatesItsRecord() {
        UserInputQRCodeBean bean = new UserInputQRCodeBean(TypeEnum.TEL);
        bean.setContent1("123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The record is stored with 123, then the same bean is changed to 456 only in memory
        // before the encode screen gets it.
        EncodeResultTable.getInstance().insert(bean);
        bean.setContent1("456");
        Robolectric.buildActivity(EncodeActivity.class, new Intent(main, EncodeActivity.class)
                .putExtra("input_bean", bean).putExtra("db_mode", 2)).setup();
        // Still one record, now holding 456, so db_mode 2 updated the row rather than inserting a
        // second one.
        assertEquals(1, EncodeResultTable.getInstance().queryAll().size());
        assertEquals("456", EncodeResultTable.getInstance().queryAll().get(0).getContent1());
    }
}
