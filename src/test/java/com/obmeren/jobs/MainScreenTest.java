/*
 * Checks MainActivity's tab bar, the drawer's links, and the prompt shown before an unsaved batch
 * on the second tab is lost. Each tab is a group whose child 1 is its label, and page() reads the
 * main pager's position. docsWithUnsavedBatch switches to the second tab, picks batch mode and
 * hands DocsFragment a request-code 142 result with "/KEY_BATCH_CNT" 2, as the batch preview would
 * on return. Tests then press back or switch tabs and answer the prompt through Screens.answer.
 */
package com.obmeren.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeren.act.DocBatchPreviewActivity;
import com.obmeren.act.DocListActivity;
import com.obmeren.act.HistoryActivity;
import com.obmeren.act.MainActivity;
import com.obmeren.act.SettingActivity;
import com.obmeren.fragment.DocsFragment;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the main screen's tabs and drawer, and the Docs tab asked first about an unsaved batch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;
    /**
     * The tab bar; child 0 is Code, child 1 Docs.
     */
    private ViewGroup tabs;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = main.findViewById(R.id.tab_layout);
    }

    /**
     * Position of the main pager, 0 for Code and 1 for Docs.
     */
    private int page() {
        return ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem();
    }

    /**
     * Taps a drawer item and returns, consuming it, the intent it started.
     */
    private Intent clickDrawer(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabsAndDrawerOpenEachPart() {
        assertEquals("Code", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("Docs", ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1)).getText().toString());
        // Tapping the Docs tab moves the pager to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, page());

        main.findViewById(R.id.iv_drawer).performClick();
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Thirty 50 ms steps give 1.5 s of looper time, each followed by a draw so the drawer's
        // slide advances.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The create-history link opens HistoryActivity.
        Intent history = clickDrawer(R.id.drawer_create_history);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // The default is true, so false proves the extra was set to false.
        assertFalse(history.getBooleanExtra("scan", true));
        assertEquals(DocListActivity.class.getName(), clickDrawer(R.id.drawer_my_docs).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), clickDrawer(R.id.drawer_setting).getComponent().getClassName());
        // Share opens a chooser whose inner intent is ACTION_SEND.
        Intent share = clickDrawer(R.id.drawer_share);
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Feedback also opens a chooser; its inner intent carries a mailto URI.
        Intent mail = clickDrawer(R.id.drawer_feedback);
        assertEquals("mailto:feedback@mail.example",
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());
    }

    private DocsFragment docsWithUnsavedBatch() {
        tabs.getChildAt(1).performClick();
        main.findViewById(R.id.iv_batch_mode).performClick();
        // Screens.find locates the Docs fragment by class.
        DocsFragment docs = Screens.find(main.getSupportFragmentManager(), DocsFragment.class);
        // The batch preview reports two shots left in the batch.
        docs.onActivityResult(142, Activity.RESULT_OK, new Intent().putExtra("/KEY_BATCH_CNT", 2));
        // The fragment now holds an unsaved batch of two shots.
        return docs;
    }

    @Test
    public void backOnDocsWithUnsavedBatchAsksFirst() {
        docsWithUnsavedBatch();
        // Back asks first instead of finishing.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The negative answer discards the batch and goes to the Code tab.
        Screens.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, page());
        assertFalse(main.isFinishing());

        // Discarded: the next back leaves.
        main.onBackPressed();
        // With no batch left, back finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingToCodeWithUnsavedBatchCanSaveIt() {
        DocsFragment docs = docsWithUnsavedBatch();
        // The tab stays on Docs until the prompt is answered.
        tabs.getChildAt(0).performClick();
        assertEquals(1, page());
        // The positive answer keeps the Docs tab and opens the batch preview to save.
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, page());
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(DocBatchPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The Docs fragment stays attached.
        assertTrue(docs.isAdded());
    }

    @Test
    public void backOnCodeTabLeavesEvenWithABatch() {
        docsWithUnsavedBatch();
        tabs.getChildAt(0).performClick();
        // The batch is discarded and the Code tab shown, so back has nothing to ask about.
        Screens.answer(DialogInterface.BUTTON_NEGATIVE);
        main.onBackPressed();
        // Back on the Code tab finishes the activity.
        assertTrue(main.isFinishing());
    }
}
