/*
 * Shows a scanning hint in a text view after a delay, then keeps flipping its text on a timer
 * until stopped. scheduleFocusHint() posts a delayed message, and when the handler runs it, the
 * view appears with the focus tip and a Timer starts ticking. Each tick flips a shared flag on the
 * timer thread and posts a message back, so the view text alternates on the handler's thread.
 */
package com.obmeren.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;

import java.util.Timer;
import java.util.TimerTask;

public class FocusHintController {
    private final long tickIntervalMs = 4_000L;
    private final long hintDelayMs = 6_000L;
    private final int focusHintMsg = 140;
    private final int tooCloseMsg = 141;
    private Activity activity;
    private TextView hintView;
    private Timer timer;
    private boolean focusOk = true;
    private Handler mHandler;

    public FocusHintController(Activity activity, TextView hintView) {
        this.activity = activity;
        this.hintView = hintView;
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the constructing thread, so the
        // controller must be built on the UI thread for these view updates to be allowed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case focusHintMsg:
                        hintView.setVisibility(View.VISIBLE);
                        hintView.setText(activity.getString(R.string.tips_focus_code));
                        // Each delivered hint message starts a new Timer in place of the earlier
                        // one.
                        startTicker();
                        break;
                    case tooCloseMsg:
                        hintView.setText(focusOk ?
                                activity.getString(R.string.tips_focus_code) :
                                activity.getString(R.string.tips_too_close));
                        break;
                }
            }
        };
    }

    public void scheduleFocusHint() {
        mHandler.sendEmptyMessageDelayed(focusHintMsg, hintDelayMs);
    }

    public void startTicker() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // With a 6 s delay and a 4 s period, the focus tip shows at 6 s, the too-close tip at 10 s
        // and the focus tip again at 14 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                focusOk = !focusOk;
                mHandler.sendEmptyMessage(tooCloseMsg);
            }
        }, tickIntervalMs, tickIntervalMs);
    }

    /**
     * Resetting the flag first makes the first tick after the next hint switch to the too-close
     * tip.
     */
    public void restart() {
        focusOk = true;
        scheduleFocusHint();
    }

    /**
     * Cancels the timer. Pending messages are removed so that no delayed hint
     * reappears after hiding.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        hintView.setVisibility(View.GONE);
        mHandler.removeMessages(focusHintMsg);
        mHandler.removeMessages(tooCloseMsg);
    }
}
