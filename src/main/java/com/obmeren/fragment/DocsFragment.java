/*
 * Runs the document-scanning camera screen, which has a single-photo mode and a batch mode. The
 * camera is opened and its preview attached when the fragment becomes visible through
 * setUserVisibleHint, and both are released on pause or when hidden. A tap on the mode icon that
 * is already selected passes canCapture, then focusThenCapture autofocuses. After a delay it calls
 * captureSingle or captureBatch, chosen by whichever mode icon is selected at that moment. Single
 * shots go to the image editor, while batch shots are saved under a folder named by batchId and
 * counted. The focusing and capturing flags are shared between UI clicks and camera callbacks.
 */
package com.obmeren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.ads.LuckyWheel;
import com.obmeren.bean.label.LabelItem;
import com.obmeren.bean.label.Placeholder;
import com.obmeren.camera.DocCameraPreview;
import com.obmeren.camera.FlashUtil;
import com.obmeren.cropper.NetGridView;
import com.obmeren.callback.BackHandlingFragment;
import com.obmeren.callback.DrawerController;
import com.obmeren.callback.DrawerListener;
import com.obmeren.ui.ClickThrottle;
import com.obmeren.util.AppPrefs;
import com.obmeren.util.DateFormatter;
import com.obmeren.util.DpUtil;
import com.obmeren.util.ImageLoader;
import com.obmeren.util.Navigator;
import com.obmeren.util.ScanFileUtil;
import com.obmeren.util.ToastUtils;
import com.obmeren.view.LevelView;
import com.obmeren.widget.DialogBuilder;
import com.evrelia.common.task.TaskRunner;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses sensorsRegistered, orientationAngles and updateOrientation from SensorFragment. Implements
 * BackHandlingFragment so the host can ask whether a leave must be confirmed while batch photos
 * exist.
 */
public class DocsFragment extends SensorFragment implements View.OnClickListener, BackHandlingFragment {
    private Context context;
    private View rootView;
    private DrawerListener drawerListener;

    /**
     * The rear camera, passed to Camera.open, to DocCameraPreview and to saveRotatedJpeg so the
     * saved image is rotated for this camera.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Null when not opened, when opening failed or after releaseCamera. Camera callbacks and UI
     * code both read it.
     */
    private volatile Camera camera;
    private FrameLayout surfaceContent;
    private ClickThrottle clickThrottle;

    /**
     * Guards setUserVisibleHint, which can be called before onCreateView has built the views and
     * luckyWheel.
     */
    private boolean viewCreated = false;
    /**
     * Grid overlay state, shown as netView and reported to analytics.
     */
    private boolean netOn = false;
    private ImageView singleModeIcon;

    private ImageView batchModeIcon;
    private TextView docModeText;
    private RelativeLayout batchCounterLayout;
    private TextView batchTipsText;

    private ImageView levelSwitcher;
    private LevelView levelView;
    private NetGridView netView;
    private ImageView netIcon;
    private ImageView lightIcon;
    private ImageView leftHandIcon;
    private ImageView rightHandIcon;
    private TextView tapHintText;
    private ImageView focusView;

    /**
     * Set while an autofocus round is pending; canCapture refuses a new shot until the focus
     * callback or releaseCamera clears it.
     */
    private volatile boolean focusing = false;
    /**
     * True from takePicture until its callback finishes, takePicture fails or the camera is
     * released; it blocks a second shot, since the camera cannot take two pictures at once.
     */
    private volatile boolean capturing = false;
    /**
     * String copy of netOn ("1" or "0"), kept in step by the net click branch and sent with the
     * single-shot page view.
     */
    private String netState = "0";
    /**
     * Last flash mode chosen in the popup, used to highlight its item and for analytics; reset to
     * OFF each time the fragment becomes visible.
     */
    private FlashUtil.FlashState flashState = FlashUtil.FlashState.OFF;
    /**
     * Start time of the last focus round. canCapture needs more than 3000 ms since then, so a
     * focus at 10000 refuses a tap at 12500 (2500 ms) and accepts one at 13001.
     */
    private long lastFocusTime = 0;
    /**
     * The most recent popup from showFlashPopup. It is checked for isShowing before another one is
     * built, and it is dismissed by the flash item clicks or when the fragment is hidden.
     */
    private PopupWindow flashPopup;
    private DocCameraPreview cameraPreview;

    private ImageView batchThumb;
    /**
     * File of the latest batch photo, shown as the thumbnail; resetBatch sets it to "".
     */
    private String lastImagePath;
    /**
     * Photos in the current batch. Any value above zero counts as unsaved work (hasBatchPhotos),
     * and the batch preview result may overwrite it.
     */
    private int batchCount = 0;
    private TextView batchCountText;

    /**
     * Millisecond timestamp set by resetBatch, naming the batch folder and passed to the batch
     * preview. It is null until the first resetBatch, which runs on entering batch mode.
     */
    private Long batchId;
    /**
     * One dialog is shared by every discard prompt, and each caller swaps in its own buttons
     * before showing it.
     */
    private DialogBuilder dialog;
    /**
     * Label received through onMessageEvent, sent with the next single shot to the editor, then
     * cleared to "".
     */
    private String docName;
    private LuckyWheel luckyWheel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_docs, container, false);
        initViews(rootView);
        luckyWheel = new LuckyWheel(rootView.findViewById(R.id.app_wall),
                rootView.findViewById(R.id.app_wall_windmill));
        // Set only after initViews and luckyWheel exist, so a later setUserVisibleHint can safely
        // use them.
        viewCreated = true;
        // Lets onMessageEvent and onBatchDocComp receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        luckyWheel.startSpin();
    }

    @Override
    public void onPause() {
        super.onPause();
        luckyWheel.stopSpin();
        // Frees the camera for other apps. Only setUserVisibleHint(true) opens it again.
        releaseCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 142 is the one both openBatchPreview calls use.
        if (142 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The preview reports how many photos remain. A count of 0, which is also the
                // default when the extra is missing, starts a new batch; any other count updates
                // the counter text.
                batchCount = data.getIntExtra("/KEY_BATCH_CNT", 0);
                if (batchCount == 0) {
                    resetBatch();
                } else {
                    batchCountText.setText(Integer.toString(batchCount));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews(View rootView) {
        netIcon = (ImageView) rootView.findViewById(R.id.net);
        lightIcon = (ImageView) rootView.findViewById(R.id.light);
        surfaceContent = (FrameLayout) rootView.findViewById(R.id.surface_view_content);

        // Starting icons match the field defaults: flash OFF and grid hidden.
        lightIcon.setImageResource(R.mipmap.flash_light_off);

        netView = (NetGridView) rootView.findViewById(R.id.net_view);
        netIcon.setImageResource(R.mipmap.net_close);
        netView.setVisibility(View.GONE);

        focusView = (ImageView) rootView.findViewById(R.id.focus);
        focusView.setVisibility(View.GONE);
        levelSwitcher = (ImageView) rootView.findViewById(R.id.iv_level_switcher);
        levelSwitcher.setSelected(false);
        levelSwitcher.setOnClickListener(this);
        levelView = (LevelView) rootView.findViewById(R.id.level_view);

        singleModeIcon = (ImageView) rootView.findViewById(R.id.iv_single_mode);
        // The selected state of the two mode icons is the only record of the current mode;
        // focusThenCapture reads it.
        singleModeIcon.setSelected(true);
        singleModeIcon.setOnClickListener(this);

        batchModeIcon = (ImageView) rootView.findViewById(R.id.iv_batch_mode);
        batchModeIcon.setSelected(false);
        batchModeIcon.setOnClickListener(this);

        batchTipsText = (TextView) rootView.findViewById(R.id.tv_tips_batch_mode);
        batchCounterLayout = (RelativeLayout) rootView.findViewById(R.id.layout_batch_counter);
        batchCounterLayout.setOnClickListener(this);

        docModeText = (TextView) rootView.findViewById(R.id.tv_doc_mode);
        tapHintText = (TextView) rootView.findViewById(R.id.tv_tap_hint);
        leftHandIcon = (ImageView) rootView.findViewById(R.id.anim_view_left);
        leftHandIcon.setImageResource(R.drawable.anim_hand_tap);
        rightHandIcon = (ImageView) rootView.findViewById(R.id.anim_view_right);
        rightHandIcon.setImageResource(R.drawable.anim_hand_tap);
        // Shows the animated single-mode tap hint unless the user has already taken a single shot.
        startSingleHint();

        batchThumb = (ImageView) rootView.findViewById(R.id.iv_batch_doc_thumbnail);
        batchCountText = (TextView) rootView.findViewById(R.id.tv_batch_cnt);

        rootView.findViewById(R.id.doc_icon).setOnClickListener(this);
        rootView.findViewById(R.id.iv_setting).setOnClickListener(this);
        netIcon.setOnClickListener(this);
        lightIcon.setOnClickListener(this);

        // The positive button opens the current batch. Each caller sets its own negative button
        // before showing the dialog, and clearBackState replaces both buttons.
        dialog = new DialogBuilder(getActivity())
                .setTitleAndMessage(R.string.create_new_doc, R.string.warning_discard_doc);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result returns through onActivityResult with request 142.
                Navigator.openBatchPreview(DocsFragment.this, 142, batchId.toString());
            }
        });
    }

    /**
     * Opens the camera only once per visible period. A failure is logged and swallowed, which
     * leaves camera null, so canCapture refuses every shot.
     */
    private void initCamera() {
        try {
            if (null == camera) {
                camera = Camera.open(cameraId);
                Log.e("DocsFragment", "initCamera");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new preview each time the fragment becomes visible; releaseCamera removes it again
     * with removeAllViews.
     */
    private void initSurfaceView() {
        if (null != surfaceContent) {
            cameraPreview = new DocCameraPreview(getActivity(), camera, cameraId);
            surfaceContent.addView(cameraPreview);
            Log.e("DocsFragment", "initSurfaceView");
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves all buttons, including the flash items in the popup. The id checks
        // run in sequence, and the last four branches return early.
        if (R.id.doc_icon == view.getId()) {
            // With unsaved batch photos the dialog asks first: its positive button opens the batch
            // preview, and discard drops the batch before opening the list.
            if (hasBatchPhotos()) {
                dialog.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetBatch();
                        Navigator.openDocList(context);
                        Analytics.recordEvent("/APP/DOC_SCAN_FOLDER");
                    }
                }).show();
            } else {
                Navigator.openDocList(context);
                Analytics.recordEvent("/APP/DOC_SCAN_FOLDER");
            }
        }

        if (R.id.iv_setting == view.getId()) {
            if (null != drawerListener) {
                drawerListener.openDrawer();
            }
        }

        if (R.id.light == view.getId()) {
            // Builds a popup only when none is showing, so taps do not stack popups.
            if (null == flashPopup || !flashPopup.isShowing()) {
                showFlashPopup();
            }
        }

        if (R.id.net == view.getId()) {
            // The event carries the state before the toggle, so turning the grid off from on sends
            // "1".
            if (netOn) {
                Analytics.recordEvent("/APP/DOC_SCAN_NET", "1");
            } else {
                Analytics.recordEvent("/APP/DOC_SCAN_NET", "0");
            }
            netOn = !netOn;
            if (netOn) {
                netState = "1";
                netIcon.setImageResource(R.mipmap.net_opened);
                netView.setVisibility(View.VISIBLE);
            } else {
                netState = "0";
                netIcon.setImageResource(R.mipmap.net_close);
                netView.setVisibility(View.GONE);
            }
        }

        // The four flash branches each apply the Camera.Parameters mode string if a camera is
        // open, then dismiss the popup, update the icon and set flashState. flashState changes
        // even with no camera.
        if (R.id.flash_open == view.getId()) {
            if (null != camera) {
                FlashUtil.setFlashMode(camera, "torch");
            }
            // These ids exist only inside the popup, so flashPopup is set whenever they are
            // clicked.
            flashPopup.dismiss();
            lightIcon.setImageResource(R.mipmap.flash_open);
            flashState = FlashUtil.FlashState.TORCH;
            Analytics.recordEvent("/APP/DOC_SCAN_FLASHLIGHT", "torch");
        }

        if (R.id.flash_auto == view.getId()) {
            if (null != camera) {
                FlashUtil.setFlashMode(camera, "auto");
            }
            flashPopup.dismiss();
            lightIcon.setImageResource(R.mipmap.flash_auto);
            flashState = FlashUtil.FlashState.AUTO;
            Analytics.recordEvent("/APP/DOC_SCAN_FLASHLIGHT", "auto");
        }

        if (R.id.flash_on == view.getId()) {
            if (null != camera) {
                FlashUtil.setFlashMode(camera, "on");
            }
            flashPopup.dismiss();
            lightIcon.setImageResource(R.mipmap.flash_light_on);
            flashState = FlashUtil.FlashState.ON;
            Analytics.recordEvent("/APP/DOC_SCAN_FLASHLIGHT", "on");
        }

        if (R.id.flash_off == view.getId()) {
            if (null != camera) {
                FlashUtil.setFlashMode(camera, "off");
            }
            flashPopup.dismiss();
            lightIcon.setImageResource(R.mipmap.flash_light_off);
            flashState = FlashUtil.FlashState.OFF;
            Analytics.recordEvent("/APP/DOC_SCAN_FLASHLIGHT", "off");
        }

        if (R.id.iv_level_switcher == view.getId()) {
            // The selection and the level view's pro visibility are always set to the same value,
            // and the event reports the state before the toggle.
            boolean selected = levelSwitcher.isSelected();
            if (selected) {
                levelSwitcher.setSelected(!selected);
                levelView.setProVisibility(!selected);
                Analytics.recordEvent("/APP/DOC_SCAN_GYRO", "1");
            } else {
                levelSwitcher.setSelected(!selected);
                levelView.setProVisibility(!selected);
                Analytics.recordEvent("/APP/DOC_SCAN_GYRO", "0");
            }
            return;
        }

        if (R.id.iv_single_mode == view.getId()) {
            // A tap on the mode already selected takes a photo; a tap on the other mode switches
            // to it.
            if (singleModeIcon.isSelected()) {
                if (canCapture()) {
                    focusThenCapture();
                    stopSingleHint();
                    // The flag is stored after stopSingleHint because stopSingleHint does nothing
                    // once the flag is set.
                    AppPrefs.setHasTabSingleDoc(true);
                }
            } else {
                // Leaving batch mode with photos asks first; discard resets the batch, then
                // switches.
                if (hasBatchPhotos()) {
                    dialog.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetBatch();
                            switchToSingleMode();
                        }
                    }).show();
                } else {
                    switchToSingleMode();
                }
            }
            return;
        }

        if (R.id.iv_batch_mode == view.getId()) {
            if (batchModeIcon.isSelected()) {
                if (canCapture()) {
                    focusThenCapture();
                    stopBatchHint();
                    AppPrefs.setHasTabBatchDoc(true);
                }
            } else {
                // Entering batch mode always starts a fresh batch through resetBatch.
                switchToBatchMode();
            }
            return;
        }

        if (R.id.layout_batch_counter == view.getId()) {
            // The counter is visible only after a batch photo, by which time resetBatch has set
            // batchId.
            Navigator.openBatchPreview(this, 142, batchId.toString());
            return;
        }
    }

    /**
     * With show true, the batch-mode tip appears at most once ever, via ClickThrottle, 2 s after
     * onAllowed; the preference is stored at once, not when the tip appears. With show false, the
     * tip is hidden.
     */
    private void updateBatchTips(boolean show) {
        if (show) {
            if (AppPrefs.hadShowBatchModeTips()) {
                return;
            }
            // Created once and kept, so every later call goes through the same throttle instance.
            if (null == clickThrottle) {
                clickThrottle = new ClickThrottle(new ClickThrottle.ClickCallback() {
                    @Override
                    public void onAllowed() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed runnable can run after the fragment is detached.
                                if (isAdded()) {
                                    batchTipsText.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 2000);
                        AppPrefs.setHadShowBatchModeTips(true);
                    }
                });
            }
            clickThrottle.click();
        } else {
            batchTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Does not reset the batch; callers that hold photos reset it first through the discard
     * dialog.
     */
    private void switchToSingleMode() {
        singleModeIcon.setSelected(true);
        batchModeIcon.setSelected(false);
        docModeText.setText(R.string.doc_mode_single);
        batchCounterLayout.setVisibility(View.GONE);
        startSingleHint();
    }

    private void switchToBatchMode() {
        singleModeIcon.setSelected(false);
        batchModeIcon.setSelected(true);
        docModeText.setText(R.string.doc_mode_batch);
        startBatchHint();
        // Gives the new batch a fresh id, clears the count and path, and hides the counter.
        resetBatch();
        // Hides the batch tip that single mode may have shown.
        updateBatchTips(false);
    }

    private void resetBatch() {
        // The current time in milliseconds gives each batch its own folder, "My Origin Batch
        // Doc/<id>".
        batchId = System.currentTimeMillis();
        batchCount = 0;
        lastImagePath = "";
        batchCounterLayout.setVisibility(View.GONE);
    }

    /**
     * A shot needs all five conditions: an open camera, more than 3 s since the last focus, no
     * focus or picture pending, and a ready preview.
     */
    private boolean canCapture() {
        return null != camera
                && System.currentTimeMillis() - lastFocusTime > 3000
                && !focusing
                && !capturing
                && cameraPreview.isReady();
    }

    /**
     * The two hints share tapHintText, so the other hint is stopped first. Each start or stop does
     * nothing once its own tapped flag is stored.
     */
    private void startSingleHint() {
        stopBatchHint();
        if (AppPrefs.hasTabSingleDoc()) {
            // user had seem this, return
            return;
        }
        leftHandIcon.setVisibility(View.VISIBLE);
        tapHintText.setVisibility(View.VISIBLE);
        ((AnimationDrawable) leftHandIcon.getDrawable()).start();
    }

    private void stopSingleHint() {
        if (AppPrefs.hasTabSingleDoc()) {
            // user had seem this, return
            return;
        }
        leftHandIcon.setVisibility(View.GONE);
        tapHintText.setVisibility(View.GONE);
        ((AnimationDrawable) leftHandIcon.getDrawable()).stop();
    }

    private void startBatchHint() {
        stopSingleHint();
        if (AppPrefs.hasTabBatchDoc()) {
            // user had seem this, return
            return;
        }
        rightHandIcon.setVisibility(View.VISIBLE);
        tapHintText.setVisibility(View.VISIBLE);
        ((AnimationDrawable) rightHandIcon.getDrawable()).start();
    }

    private void stopBatchHint() {
        if (AppPrefs.hasTabBatchDoc()) {
            // user had seem this, return
            return;
        }
        rightHandIcon.setVisibility(View.GONE);
        tapHintText.setVisibility(View.GONE);
        ((AnimationDrawable) rightHandIcon.getDrawable()).stop();
    }

    /**
     * Runs on a successful batch save: shows the counter, increments it (0 becomes 1 after the
     * first photo) and loads lastImagePath as the thumbnail.
     */
    private void onBatchPhotoTaken() {
        batchCounterLayout.setVisibility(View.VISIBLE);
        batchCount++;
        batchCountText.setText(Integer.toString(batchCount));
        ImageLoader.loadImage(batchThumb, lastImagePath);
    }

    /**
     * Builds a new popup on every call. The background colour has alpha 00, so it is fully
     * transparent. A background together with focusable and outside-touchable lets a tap outside
     * dismiss the popup.
     */
    private void showFlashPopup() {
        PopupWindow popupWindow = new PopupWindow();
        flashPopup = popupWindow;

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.item_flash_light, null);
        ImageView flashOpen = (ImageView) view.findViewById(R.id.flash_open);
        ImageView flashAuto = (ImageView) view.findViewById(R.id.flash_auto);
        ImageView flashOn = (ImageView) view.findViewById(R.id.flash_on);
        ImageView flashOff = (ImageView) view.findViewById(R.id.flash_off);

        flashOpen.setOnClickListener(this);
        flashAuto.setOnClickListener(this);
        flashOn.setOnClickListener(this);
        flashOff.setOnClickListener(this);

        flashOpen.setImageResource(R.mipmap.flash_open);
        flashAuto.setImageResource(R.mipmap.flash_auto);
        flashOn.setImageResource(R.mipmap.flash_light_on);
        flashOff.setImageResource(R.mipmap.flash_light_off);

        // Highlights the item matching flashState. The default branch covers no other case,
        // because all four states have their own.
        Drawable bg = getResources().getDrawable(R.drawable.flash_item_select);
        switch (flashState) {
            case ON:
                flashOn.setBackground(bg);
                break;
            case OFF:
                flashOff.setBackground(bg);
                break;
            case AUTO:
                flashAuto.setBackground(bg);
                break;
            case TORCH:
                flashOpen.setBackground(bg);
                break;
            default:
                break;
        }

        popupWindow.setContentView(view);
        // Drops below the flash icon, shifted 4 dp to the left.
        popupWindow.showAsDropDown(lightIcon, -DpUtil.dpToPx(4.0F), 0);
    }

    /**
     * Visibility drives the camera lifecycle, because in a pager this fragment stays resumed while
     * off screen. The flash icon and state are reset to off because a freshly opened camera starts
     * with its default flash mode.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls made before the view exists are ignored, so the camera then opens only on a later
        // visibility change.
        if (!viewCreated) {
            return;
        }
        if (isVisibleToUser) {
            luckyWheel.startSpin();
            if (null != lightIcon) {
                lightIcon.setImageResource(R.mipmap.flash_light_off);
            }
            flashState = FlashUtil.FlashState.OFF;
            initCamera();
            initSurfaceView();
            Analytics.recordEvent("/APP/DOC_SCAN_SHOW");
        } else {
            luckyWheel.stopSpin();
            releaseCamera();
            // Keeps the flash popup from staying over another page.
            if (null != flashPopup && flashPopup.isShowing()) {
                flashPopup.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void updateOrientation() {
        // Without sensors, each update shows a toast and leaves the level view unchanged.
        if (!sensorsRegistered) {
            ToastUtils.showShortToast(getContext(), getString(R.string.device_sensor_unavailable));
            return;
        }
        super.updateOrientation();
        // Passes element 2 negated and element 1 of the superclass angles to the level view.
        levelView.setAngle(-orientationAngles[2], orientationAngles[1]);
    }

    /**
     * Synchronized so two releases cannot interleave. The preview callback is cleared and the
     * preview stopped before release, and camera is set to null so every null check afterwards
     * fails.
     */
    private synchronized void releaseCamera() {
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // A released camera answers no pending focus or picture.
            focusing = false;
            capturing = false;
        }
        // The preview goes even when no camera was opened.
        if (null != surfaceContent) {
            surfaceContent.removeAllViews();
        }
    }

    private void focusThenCapture() {
        // Timestamp and flag are set before autoFocus, so a second tap during focus is refused by
        // canCapture.
        lastFocusTime = System.currentTimeMillis();
        focusing = true;
        focusView.setVisibility(View.VISIBLE);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The success value is only logged; the photo is taken whether or not focus
                // succeeded.
                Log.e("DocsFragment", "** camera focus : " + success);
                // Waits 800 ms after focus before capturing, and picks the mode at that time. The
                // capture methods check isCameraBusy again because the camera may be released
                // during the wait.
                TaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusView.setVisibility(View.GONE);
                        if (singleModeIcon.isSelected()) {
                            captureSingle();
                        } else {
                            captureBatch();
                        }
                    }
                }, 800L);
                // Cleared at once, though the capture is still pending; the 3 s window in
                // canCapture still blocks taps meanwhile.
                focusing = false;
            }
        });
    }

    /**
     * Marks capturing, then asks for a JPEG. The callback saves it rotated with no folder or name,
     * then opens the editor with the path, docName and source 0. It clears docName, may show the
     * batch tip, records a page view and clears capturing.
     */
    private void captureSingle() {
        if (isCameraBusy()) {
            return;
        }
        capturing = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    String imagePath = "";
                    try {
                        imagePath = ScanFileUtil.saveRotatedJpeg(data,
                                cameraId,
                                null,
                                null
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(context, "Picture Taken Fail...");
                        // A failed save clears capturing before returning, so the next tap can try
                        // again.
                        capturing = false;
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("scanner_image_path", imagePath);
                    bundle.putString("doc_name", docName);
                    bundle.putInt("/FROM_WHICH_ACT", 0);
                    Navigator.openImageEdit(context, bundle);
                    docName = "";

                    onSinglePhotoSaved();
                    Analytics.recordPageView("/APP/DOC_SCAN_CAMERA", netState, flashState.name().toLowerCase());
                    capturing = false;
                }
            });
        } catch (Exception e) {
            Log.e("DocsFragment", "** takePicture failed");
            e.printStackTrace();
            capturing = false;
        }
    }

    /**
     * Like captureSingle, but saves into the batch folder and stays on this screen. After each
     * picture it cancels autofocus, restarts the preview and clears capturing, whether the save
     * worked or not, so the next batch shot can follow.
     */
    private void captureBatch() {
        if (isCameraBusy()) {
            return;
        }
        capturing = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        lastImagePath = ScanFileUtil.saveRotatedJpeg(data,
                                cameraId,
                                "My Origin Batch Doc/" + batchId.toString(),
                                " " + DateFormatter.currentTimeMillis()
                        );

                        onBatchPhotoTaken();
                        reportCameraEvent();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(context, "Picture Taken Fail...");
                    }
                    DocsFragment.this.camera.cancelAutoFocus();
                    cameraPreview.restartPreview();
                    capturing = false;
                }
            });
        } catch (Exception e) {
            Log.e("DocsFragment", "** takePicture failed");
            e.printStackTrace();
            capturing = false;
        }
    }

    private void onSinglePhotoSaved() {
        updateBatchTips(true);
    }

    /**
     * Repeats the camera, capture and preview checks of canCapture, leaving out the focus checks
     * because a focus round has just ended.
     */
    private boolean isCameraBusy() {
        return null == camera || capturing || !cameraPreview.isReady();
    }

    private void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelItem item) {
        // Only labels with code 200 are kept, for the next single shot.
        if (item.getCode() == 200) {
            docName = item.getLabel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatchDocComp(Placeholder placeholder) {
        // A completed batch elsewhere starts a new, empty batch here.
        resetBatch();
    }

    /**
     * Factory method.
     *
     * @return A new instance of fragment DocsFragment.
     */
    public static DocsFragment newInstance(DrawerListener drawerListener) {
        DocsFragment fragment = new DocsFragment();
        fragment.setDrawerListener(drawerListener);
        return fragment;
    }

    private boolean hasBatchPhotos() {
        return batchCount > 0;
    }

    @Override
    public boolean interceptBack(boolean leaving) {
        // The dialog intercepts only a leave, and only while unsaved batch photos exist.
        return leaving && hasBatchPhotos();
    }

    /**
     * Replaces both buttons and adds a cancel listener. Opening the preview or cancelling reports
     * 1 to the host activity, and discard reports 0 and resets the batch. These buttons stay on
     * the shared dialog until replaced, and later onClick paths set only the negative one.
     */
    @Override
    public void clearBackState() {
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Navigator.openBatchPreview(DocsFragment.this, 142, batchId.toString());
                ((DrawerController) getActivity()).onInterceptResult(1);
            }
        }).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((DrawerController) getActivity()).onInterceptResult(0);
                resetBatch();
            }
        }).setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((DrawerController) getActivity()).onInterceptResult(1);
            }
        }).show();
    }

    /**
     * Sends grid, flash and level switcher state with each saved batch photo.
     */
    private void reportCameraEvent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("NET", netOn ? "1" : "0");
        params.put("FLASH", flashState.name().toLowerCase());
        params.put("LEVEL", levelSwitcher.isSelected() ? "1" : "0");
        Analytics.recordEventWithParams("/APP/DOC_SCAN_CAMERA_N", params);
    }
}
