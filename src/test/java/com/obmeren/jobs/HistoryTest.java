/*
 * Exercises HistoryActivity's two pages, scanned results and created codes, against the real
 * ScanResultTable and EncodeResultTable singletons. setUp builds MainActivity first so both tables
 * exist, then stores two parsed scans and two created phone codes. Tests open history with the
 * boolean "scan" extra, wait for rows to be bound, answer confirmation dialogs through
 * Screens.answer, and then read the tables directly, so each delete or clear is shown to touch
 * only its own table. An empty page's action finishes with result code 111 and an "actionExtra"
 * index, which the last test feeds back to MainActivity.
 */
package com.obmeren.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.obmeren.act.EncodeActivity;
import com.obmeren.act.HistoryActivity;
import com.obmeren.act.MainActivity;
import com.obmeren.act.ResultActivity;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.db.EncodeResultTable;
import com.obmeren.db.ScanResultTable;
import com.obmeren.fragment.history.HistoryEncodeFragment;
import com.obmeren.fragment.history.HistoryScanFragment;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: scan history and create history: open, delete one, clear all, empty state. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Every test starts with two scans and two created codes.
     */
    @Before
    public void setUp() {
        // The main screen makes the two tables.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Saved in this order; the list shows the phone scan, saved last, on row 0.
        saveScan("https://example.com");
        saveScan("tel:+15551234");
        // Two created phone codes; "222", inserted last, is on row 0 of the create page.
        for (String number : new String[]{"111", "222"}) {
            UserInputQRCodeBean bean = new UserInputQRCodeBean(TypeEnum.TEL);
            bean.setContent1(number);
            EncodeResultTable.getInstance().insert(bean);
        }
    }

    private static void saveScan(String text) {
        // ResultParser turns the raw text into a typed result; the Result carries no raw bytes and
        // no points.
        ScanResultTable.getInstance().saveParsedResult(ResultParser.parseResult(
                new Result(text, null, null, BarcodeFormat.QR_CODE)));
    }

    /**
     * After setup, idling lets the pages load their rows.
     */
    private HistoryActivity open(boolean scan) {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("scan", scan)).setup().get();
        Screens.idle();
        return history;
    }

    private static RecyclerView list(HistoryActivity history, Class<? extends Fragment> page)
            throws InterruptedException {
        // The fragment is found by class; the wait needs both adapter items and laid-out children,
        // because title reads child views.
        RecyclerView list = Screens.find(history.getSupportFragmentManager(), page).getView().findViewById(R.id.rc_view);
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private static String title(RecyclerView list, int row) {
        // Reads the title text of a laid-out row.
        return ((TextView) list.getChildAt(row).findViewById(R.id.rc_item_title)).getText().toString();
    }

    @Test
    public void scanHistoryOpensDeletesAndClearsOnlyScans() throws Exception {
        HistoryActivity history = open(true);
        RecyclerView list = list(history, HistoryScanFragment.class);
        // The newest scan is the phone one.
        assertEquals("Phone", title(list, 0));
        list.getChildAt(0).performClick();
        Intent result = shadowOf(history).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the type name "TEL" under the key "/RESULT_TYPE".
        assertEquals("TEL", result.getStringExtra("/RESULT_TYPE"));

        // A long click asks first; the positive answer deletes that row, leaving one scan.
        list.getChildAt(0).performLongClick();
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ScanResultTable.getInstance().queryAll().size());

        // Clearing empties the scan table only; both created codes remain.
        history.findViewById(R.id.iv_history_clear).performClick();
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ScanResultTable.getInstance().queryAll().size());
        assertEquals(2, EncodeResultTable.getInstance().queryAll().size());

        View empty = Screens.find(history.getSupportFragmentManager(), HistoryScanFragment.class).getView();
        // With no rows the empty view shows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rl_history_empty).getVisibility());
        empty.findViewById(R.id.tv_empty_action).performClick();
        // The empty action finishes with code 111 and actionExtra 0 on the scan page.
        assertEquals(111, shadowOf(history).getResultCode());
        assertEquals(0, shadowOf(history).getResultIntent().getIntExtra("actionExtra", -1));
    }

    @Test
    public void createHistoryOpensDeletesAndClearsOnlyCreatedCodes() throws Exception {
        HistoryActivity history = open(false);
        RecyclerView list = list(history, HistoryEncodeFragment.class);
        assertEquals("Phone", title(list, 0));
        // Row 0 holds the last-inserted number.
        assertEquals("222", ((TextView) list.getChildAt(0).findViewById(R.id.rc_item_content)).getText().toString());
        list.getChildAt(0).performClick();
        Intent encode = shadowOf(history).getNextStartedActivity();
        assertEquals(EncodeActivity.class.getName(), encode.getComponent().getClassName());
        // The extra "db_mode" is 3 when opened from history.
        assertEquals(3, encode.getIntExtra("db_mode", 0));

        list.getChildAt(0).performLongClick();
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting row 0 ("222") leaves "111".
        assertEquals("111", EncodeResultTable.getInstance().queryAll().get(0).getContent1());

        history.findViewById(R.id.iv_history_clear).performClick();
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        // Clearing here empties only the created codes; both scans remain.
        assertTrue(EncodeResultTable.getInstance().queryAll().isEmpty());
        assertEquals(2, ScanResultTable.getInstance().queryAll().size());

        Screens.find(history.getSupportFragmentManager(), HistoryEncodeFragment.class).getView()
                .findViewById(R.id.tv_empty_action).performClick();
        assertEquals(111, shadowOf(history).getResultCode());
        // The create page's empty action sends actionExtra 1.
        assertEquals(1, shadowOf(history).getResultIntent().getIntExtra("actionExtra", -1));
    }

    @Test
    public void clearButtonFollowsTheTabOnScreen() throws Exception {
        // The create page starts empty while the scan page has rows.
        EncodeResultTable.getInstance().deleteAll();
        HistoryActivity history = open(true);
        list(history, HistoryScanFragment.class);
        View created = Screens.find(history.getSupportFragmentManager(), HistoryEncodeFragment.class).getView();
        // Waits until the off-screen create page shows its empty view.
        Screens.waitFor(() -> created.findViewById(R.id.rl_history_empty).getVisibility() == View.VISIBLE);
        // The clear button stays visible because the scan page, which has rows, is on screen.
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_history_clear).getVisibility());
    }

    @Test
    public void clearButtonAndEmptyActionsServeTheTabOnScreen() throws Exception {
        // Both pages start empty.
        ScanResultTable.getInstance().deleteAll();
        EncodeResultTable.getInstance().deleteAll();
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("scan", true)).setup();
        HistoryActivity history = controller.get();
        Screens.idle();
        ViewPager tabs = history.findViewById(R.id.vp_history_home);
        // Shows the second page and comes back, so both pages have been on screen.
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        View clear = history.findViewById(R.id.iv_history_clear);
        // A scan made from the empty list shows on return, and the clear button clears it.
        saveScan("tel:+15550000");
        // Pausing and resuming must reload the list and show the new scan.
        controller.pause().resume();
        // The clear button appears once the scan page has a row.
        Screens.waitFor(() -> clear.getVisibility() == View.VISIBLE);
        clear.performClick();
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ScanResultTable.getInstance().queryAll().size());

        // The same on the create page: only created codes go.
        saveScan("tel:+15550000");
        // A scan is also saved, so clearing on the create page must leave it.
        tabs.setCurrentItem(1);
        UserInputQRCodeBean bean = new UserInputQRCodeBean(TypeEnum.TEL);
        bean.setContent1("333");
        EncodeResultTable.getInstance().insert(bean);
        // The return reloads the create page with its new code.
        controller.pause().resume();
        Screens.waitFor(() -> clear.getVisibility() == View.VISIBLE);
        clear.performClick();
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(EncodeResultTable.getInstance().queryAll().isEmpty());
        // The scan saved above is still there.
        assertEquals(1, ScanResultTable.getInstance().queryAll().size());

        // After a turn of the screen, the empty lists' actions still lead back.
        ScanResultTable.getInstance().deleteAll();
        // recreate destroys and rebuilds the activity as a turn of the screen does; the new
        // instance must be fetched again.
        controller.recreate();
        history = controller.get();
        Screens.idle();
        // The restored scan page's empty action still sets actionExtra 0.
        Screens.find(history.getSupportFragmentManager(), HistoryScanFragment.class).getView()
                .findViewById(R.id.tv_empty_action).performClick();
        assertEquals(0, shadowOf(history).getResultIntent().getIntExtra("actionExtra", -1));
        // The restored create page's empty action sets actionExtra 1.
        Screens.find(history.getSupportFragmentManager(), HistoryEncodeFragment.class).getView()
                .findViewById(R.id.tv_empty_action).performClick();
        assertEquals(1, shadowOf(history).getResultIntent().getIntExtra("actionExtra", -1));
    }

    @Test
    public void historyActionOpensThatPageOfTheCodeTab() {
        // A fresh main screen, since setUp built one only to make the tables.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.drawer_create_history).performClick();
        // Returns result code 111 with actionExtra 1, as the create page's empty action sends.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 111,
                new Intent().putExtra("actionExtra", 1));
        // The code tab's inner pager moves to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The view icon_text_link is shown on that page.
        assertTrue(main.findViewById(R.id.icon_text_link).isShown());
    }
}
