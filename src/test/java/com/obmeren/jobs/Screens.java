/*
 * Static helpers shared by the job tests: finding a page's fragment, reading a toolbar title,
 * running the main looper, collecting usage log records and answering a dialog. waitFor mixes real
 * sleeps with looper runs, for work that finishes later and posts back to the main thread. idleFor
 * and idle only run the looper, advancing its clock or not.
 */
package com.obmeren.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.qrcode.barcode.reader.scanner.free.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: finding a page's fragment, waiting for work off the main thread. */
public final class Screens {
    private Screens() {
    }

    /**
     * Searches depth-first in each manager's order and returns the first fragment of the type, or
     * null when none matches.
     */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only an added fragment's child manager is searched.
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public static String toolbarTitle(Activity screen) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar_tittle_act)).getTitle());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms give about ten seconds of real time; each round runs the main
        // looper so callbacks posted by other threads run before the condition is checked again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with "timed out" when the last check is still false.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idleFor(java.time.Duration time) {
        // Moves the main looper's clock on by the given time, running the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page-time records the tracer has sent. */
    public static List<String> pageRecords() {
        // Records logged under the "usage" tag whose message starts with "duration_collect", kept
        // in log order.
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("usage")) {
            if (item.msg.startsWith("duration_collect")) {
                records.add(item.msg);
            }
        }
        return records;
    }

    /** Clicks a button of the dialog on screen. */
    public static void answer(int button) {
        // The latest dialog must be an AlertDialog already showing; the button is one of the
        // DialogInterface button constants, and the idle after the click runs work the click
        // posted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }
}
