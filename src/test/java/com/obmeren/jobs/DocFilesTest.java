/*
 * Each test starts from the same files. setUp builds the main screen, then writes six white pages
 * into a Trip folder and one into Bills through ScanFileUtil, keeping Trip's paths in pages. The
 * tests then drive the page grid, the page preview and the document list by clicks. They read
 * started intents back from the shadow activities and check the files on storage after renames,
 * shares and deletes.
 */
package com.obmeren.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.act.DocListActivity;
import com.obmeren.act.DocPagerActivity;
import com.obmeren.act.ImagePreviewActivity;
import com.obmeren.act.MainActivity;
import com.obmeren.util.ScanFileUtil;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11, 12 and 13: the page grid, the page preview and the document list. */
@RunWith(RobolectricTestRunner.class)
public class DocFilesTest {
    private final List<String> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // A batch's six pages, in name order.
        for (int i = 0; i < 6; i++) {
            // Page names are a millisecond timestamp followed by the suffix _pdf000 to _pdf005, so
            // even two saves in the same millisecond sort in the order they were made.
            pages.add(ScanFileUtil.saveJpeg(page, 90, "Trip", "_pdf00" + i));
        }
        // A second document, so the list holds two.
        ScanFileUtil.saveJpeg(page, 90, "Bills", "_pdf1");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Measures and lays out the list at exactly 320 by 480, so it binds its first rows and
     * getChildAt(0) has a view to click.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        return list;
    }

    /** The shared files that exist, in the order they are sent. */
    private static List<String> streams(Activity activity) {
        // Sharing starts a chooser; the send intent, with its list of Uris, rides in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        ArrayList<Uri> uris = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Uris whose file does not exist are dropped, so only real pages are compared.
            if (new File(uri.getPath()).isFile()) {
                paths.add(uri.getPath());
            }
        }
        return paths;
    }

    @Test
    public void pageGridOpensRenamesSelectsSharesSavesAndDeletes() {
        ActivityController<DocPagerActivity> controller = Robolectric.buildActivity(DocPagerActivity.class,
                new Intent().putExtra("doc_name", "Trip").putExtra("/KEY_FROM_WHICH", "from_pdf")).setup();
        DocPagerActivity grid = controller.get();
        RecyclerView list = laidOut(grid, R.id.docs_recycler);
        // One grid cell per page of Trip.
        assertEquals(6, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.doc).performClick();
        assertEquals(ImagePreviewActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        grid.findViewById(R.id.iv_setting).performClick();
        // Lets the dialog fragment's transaction run, so the dialog can be found by its tag.
        Screens.idle();
        // The dialog comes back after a turn of the screen; the name as it is keeps the document.
        controller.recreate();
        grid = controller.get();
        Screens.idle();
        DialogFragment rename = (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("dialog");
        rename.getDialog().findViewById(R.id.rename_ok).performClick();
        // All six files must still be in Trip after this.
        assertEquals(6, new File(ScanFileUtil.rootDir + "Trip").list().length);
        grid.findViewById(R.id.iv_setting).performClick();
        Screens.idle();
        rename = (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) rename.getDialog().findViewById(R.id.x_edit)).setText("Trip 2018");
        rename.getDialog().findViewById(R.id.rename_ok).performClick();
        // The new name moves the whole folder: Trip is gone and Trip 2018 holds the six pages.
        assertFalse(new File(ScanFileUtil.rootDir + "Trip").exists());
        assertEquals(6, new File(ScanFileUtil.rootDir + "Trip 2018").list().length);

        // Laid out again before the long press, so a current first row is the one clicked.
        list = laidOut(grid, R.id.docs_recycler);
        list.getChildAt(0).findViewById(R.id.doc).performLongClick();
        // A long press enters selection, which shows the bottom bar.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.bottom_edit).getVisibility());
        // Here iv_setting must select every page, since all six are shared next.
        grid.findViewById(R.id.iv_setting).performClick();
        grid.findViewById(R.id.share).performClick();
        List<String> renamed = new ArrayList<>();
        for (String page : pages) {
            renamed.add(page.replace("/Trip/", "/Trip 2018/"));
        }
        // The shared paths must be the six pages under their new folder, in page order.
        assertEquals(renamed, streams(grid));
        grid.findViewById(R.id.download).performClick();
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
        // Select all in a second selection selects again.
        grid.onBackPressed();
        laidOut(grid, R.id.docs_recycler).getChildAt(0).findViewById(R.id.doc).performLongClick();
        grid.findViewById(R.id.iv_setting).performClick();
        grid.findViewById(R.id.delete).performClick();
        // Confirms the delete dialog with its positive button.
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(ScanFileUtil.rootDir + "Trip 2018").exists());
        assertTrue(grid.isFinishing());
        // After the whole document is deleted, the grid closes with result code 101 for its
        // caller.
        assertEquals(101, shadowOf(grid).getResultCode());
    }

    @Test
    public void pagePreviewPagesThroughTheDocument() {
        ImagePreviewActivity preview = start(ImagePreviewActivity.class, new Intent()
                .putExtra("doc_name", "Trip").putExtra("select_name", pages.get(4)));
        TextView count = preview.findViewById(R.id.doc_num);
        // select_name pages.get(4) opens the fifth of six pages.
        assertEquals("5/6", count.getText().toString());
        ((ViewPager) preview.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/6", count.getText().toString());
        preview.findViewById(R.id.share).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the page now showing, the second one, not the one the screen opened on.
        assertEquals(Uri.fromFile(new File(pages.get(1))), share.getParcelableExtra(Intent.EXTRA_STREAM));
        preview.findViewById(R.id.download).performClick();
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void documentListOpensSelectsSharesAndDeletes() throws Exception {
        ActivityController<DocListActivity> controller = Robolectric.buildActivity(DocListActivity.class).setup();
        DocListActivity docs = controller.get();
        RecyclerView list = laidOut(docs, R.id.recycler_view);
        // Two documents, with the ad row between them.
        assertEquals(3, list.getAdapter().getItemCount());
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.doc_name)).getText().toString();
        first.findViewById(R.id.item).performClick();
        Intent open = shadowOf(docs).getNextStartedActivity();
        // Opening a row passes that row's shown name as doc_name.
        assertEquals(name, open.getStringExtra("doc_name"));

        first.findViewById(R.id.item).performLongClick();
        assertEquals(View.VISIBLE, docs.findViewById(R.id.iv_setting).getVisibility());
        docs.findViewById(R.id.iv_setting).performClick();
        docs.findViewById(R.id.share).performClick();
        List<String> shared = streams(docs);
        // Select all covers both documents: six Trip pages plus one Bills page.
        assertEquals(7, shared.size());
        shared.retainAll(pages);
        // Keeping only Trip's paths must leave them in page order, so each document's pages are
        // sent in order.
        assertEquals(pages, shared);
        // Select all in a second selection selects again; with no document left the list is empty.
        docs.onBackPressed();
        laidOut(docs, R.id.recycler_view).getChildAt(0).findViewById(R.id.item).performLongClick();
        docs.findViewById(R.id.iv_setting).performClick();
        docs.findViewById(R.id.delete).performClick();
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        // Polls instead of asserting at once, so the check holds even if the folders go some time
        // after the answer.
        Screens.waitFor(() -> !new File(ScanFileUtil.rootDir + "Trip").exists()
                && !new File(ScanFileUtil.rootDir + "Bills").exists());
        assertEquals(View.VISIBLE, docs.findViewById(R.id.no_doc_ll).getVisibility());
        // A document made on another screen shows on return.
        newDocument(controller);
    }

    /** Makes a document while the list is away, and checks it is listed on return. */
    private static void newDocument(ActivityController<DocListActivity> controller) throws Exception {
        // Pausing first means the list can learn of the new file only through its resume.
        controller.pause();
        ScanFileUtil.saveJpeg(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888), 90, "Notes", "_pdf0");
        controller.resume();
        // After resume, the empty notice is gone and the new document heads the list.
        assertEquals(View.GONE, controller.get().findViewById(R.id.no_doc_ll).getVisibility());
        RecyclerView list = laidOut(controller.get(), R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Notes", ((TextView) list.getChildAt(0).findViewById(R.id.doc_name)).getText().toString());
    }

    @Test
    public void addingAPhotoGoesBackToTheDocsTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With both documents deleted before it starts, the list shows its empty state with
        // add_first_doc.
        ScanFileUtil.deleteFile(ScanFileUtil.rootDir + "Trip");
        ScanFileUtil.deleteFile(ScanFileUtil.rootDir + "Bills");
        ActivityController<DocListActivity> controller = Robolectric.buildActivity(DocListActivity.class).setup();
        DocListActivity docs = controller.get();
        docs.findViewById(R.id.add_first_doc).performClick();
        Intent toDocs = shadowOf(docs).getNextStartedActivity();
        // Handing the list's intent to the running main screen must switch its pager to page 1.
        main.newIntent(toDocs);
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.vp_main)).getCurrentItem());
        newDocument(controller);
    }
}
