/*
 * Robolectric tests, with native graphics so bitmaps really decode, for the ScanResultTable and
 * EncodeResultTable singletons, the ScanFileUtil files under rootDir, and the AppPrefs launch
 * flags. The table tests set up MainActivity before using either table. The file test saves pages,
 * rotated camera shots and batch folders, then turns a batch into a document folder of grey pages.
 */
package com.obmeren.rules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import com.daltedex.business.utils.SharePreUtils;
import com.obmeren.act.MainActivity;
import com.obmeren.bean.ScanResultBean;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.db.EncodeResultTable;
import com.obmeren.db.ScanResultTable;
import com.obmeren.util.AppPrefs;
import com.obmeren.util.ScanFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Where things are kept: the two history tables, the document files and the launch flags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageRulesTest {
    /**
     * Inserts a TEXT code and returns the same bean. Tests then update or delete it by that
     * object, and the assert below shows the insert gives it a distinct id.
     */
    private static UserInputQRCodeBean created(String text) {
        UserInputQRCodeBean bean = new UserInputQRCodeBean(TypeEnum.TEXT);
        bean.setContent1(text);
        EncodeResultTable.getInstance().insert(bean);
        return bean;
    }

    @Test
    public void tablesListNewestFirstAndDeleteOnlyWhatTheyHold() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ScanResultTable scans = ScanResultTable.getInstance();
        for (String text : new String[]{"one", "two", "three"}) {
            // Inserted in the order one, two, three. queryAll lists them newest first, so "three"
            // comes first.
            scans.insert(new ScanResultBean("TEXT", "{}", text, 0));
        }
        List<ScanResultBean> listed = scans.queryAll();
        assertEquals("three", listed.get(0).getContent());
        assertEquals("TEXT", listed.get(0).getType());
        // Deletes "two", the middle entry, and leaves three, one.
        scans.delete(listed.get(1));
        assertEquals(Arrays.asList("three", "one"), Arrays.asList(scans.queryAll().get(0).getContent(),
                scans.queryAll().get(1).getContent()));

        UserInputQRCodeBean first = created("a");
        UserInputQRCodeBean second = created("b");
        assertNotEquals(first.getId(), second.getId());
        first.setContent1("a2");
        // After the update, "a2" still sorts after "b" (asserted below), so an update does not
        // move a code to the front.
        EncodeResultTable.getInstance().update(first);
        List<UserInputQRCodeBean> codes = EncodeResultTable.getInstance().queryAll();
        assertEquals(2, codes.size());
        assertEquals("b", codes.get(0).getContent1());
        assertEquals("a2", codes.get(1).getContent1());
        assertEquals(TypeEnum.TEXT, codes.get(1).getType());
        EncodeResultTable.getInstance().delete(second);
        assertEquals(1, EncodeResultTable.getInstance().queryAll().size());

        // Clearing the code table leaves the two remaining scans untouched.
        EncodeResultTable.getInstance().deleteAll();
        assertTrue(EncodeResultTable.getInstance().queryAll().isEmpty());
        assertEquals(2, scans.queryAll().size());
        scans.deleteAll();
        assertTrue(scans.queryAll().isEmpty());
    }

    @Test
    public void keptScansOutliveTheProcess() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ScanResultTable.getInstance().insert(new ScanResultBean("TEXT", "{}", "kept", 0));
        // The next process makes the table anew over the same database.
        Field instance = ScanResultTable.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("kept", ScanResultTable.getInstance().queryAll().get(0).getContent());
    }

    private static Bitmap page(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Red 200 and blue 160 differ by 40, so the grey check further down can tell a grey page
        // from this colour.
        bitmap.eraseColor(Color.rgb(200, 180, 160));
        return bitmap;
    }

    @Test
    public void documentFilesAreNamedByDateAndKeptInTheirFolders() throws Exception {
        // The expected file-name prefix: today's date, then an underscore, in US locale.
        String today = new SimpleDateFormat("yyyy-MM-dd_", Locale.US).format(new Date());
        assertTrue(ScanFileUtil.rootDir.endsWith("/"));
        // The document name is "Doc ", the date with dashes, a space, then the time with dots.
        assertTrue(ScanFileUtil.createDocName().matches("Doc \\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d"));
        // Quality 80, folder "Notes", suffix "_pdf1". The file lands directly in rootDir +
        // "Notes".
        File page = new File(ScanFileUtil.saveJpeg(page(10, 10), 80, "Notes", "_pdf1"));
        assertEquals(ScanFileUtil.rootDir + "Notes", page.getParent());
        assertTrue(page.getName().startsWith(today));

        // A front camera's shot is turned upright too, and originals without a folder go to the
        // single-shot folder.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // Registers camera id 1 as front-facing with orientation 270. The calls below use id 1.
        ShadowCamera.addCameraInfo(1, info);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        page(40, 20).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A null folder puts the file in "My Origin Doc". The 40×20 shot decodes 20 wide, so it
        // was turned a quarter turn.
        File original = new File(ScanFileUtil.saveRotatedJpeg(jpeg.toByteArray(), 1, null, null));
        assertEquals("My Origin Doc", original.getParentFile().getName());
        assertEquals(20, BitmapFactory.decodeFile(original.getPath()).getWidth());

        String a = ScanFileUtil.saveRotatedJpeg(jpeg.toByteArray(), 1, "My Origin Batch Doc/7", " 1");
        String b = ScanFileUtil.saveRotatedJpeg(jpeg.toByteArray(), 1, "My Origin Batch Doc/7", " 2");
        ScanFileUtil.saveRotatedJpeg(jpeg.toByteArray(), 1, "My Origin Batch Doc/8", " 1");
        // Only folder 7's files are listed, in save order. Folder 8's shot is left out.
        assertEquals(Arrays.asList(a, b), ScanFileUtil.listBatchFiles("7"));

        // The returned name is a folder relative to rootDir. Its pages are numbered from zero in
        // three digits: _pdf000, _pdf001.
        String doc = ScanFileUtil.saveAllAsPdf(ScanFileUtil.listBatchFiles("7"));
        String[] pages = new File(ScanFileUtil.rootDir + doc).list();
        Arrays.sort(pages);
        assertEquals(2, pages.length);
        assertTrue(pages[0].contains("_pdf000") && pages[1].contains("_pdf001"));
        // Document style is grey.
        int pixel = BitmapFactory.decodeFile(ScanFileUtil.rootDir + doc + "/" + pages[0]).getPixel(5, 5);
        // Red and blue within 2 of each other means grey. The source page had 200 against 160.
        assertEquals(Color.red(pixel), Color.blue(pixel), 2);

        // The batch folder holds subfolders 7 and 8, and afterwards neither it nor any batch
        // listing remains.
        ScanFileUtil.deleteFile(ScanFileUtil.rootDir + "My Origin Batch Doc");
        assertFalse(new File(ScanFileUtil.rootDir + "My Origin Batch Doc").exists());
        assertTrue(ScanFileUtil.listBatchFiles("7").isEmpty());
    }

    @Test
    public void firstLaunchIsReadOncePerProcessAndInstallDateKept() {
        // The application's start has read the flag and cleared it for the next process.
        assertTrue(AppPrefs.isFirstLaunch());
        AppPrefs.setFirstLaunch(true);
        AppPrefs.setFirstLaunch(false);
        assertTrue(AppPrefs.isFirstLaunch());
        // The stored flag is false, so the next process will not see a first launch.
        assertFalse(SharePreUtils.getInstance().getBoolean("app_first_launch_n", true));

        String installed = SharePreUtils.getInstance().getString("/DATE_APP_FIRST_INSTALL", null);
        AppPrefs.saveFirstInstallDate("19990101");
        // The stored install date is unchanged, whatever value or null the start left there.
        assertEquals(installed, SharePreUtils.getInstance().getString("/DATE_APP_FIRST_INSTALL", null));
    }
}
