/*
 * Camera scan tab that hosts a ZXing scanner view in its layout and also decodes images picked
 * from the gallery through QRCodeDecoder. Both paths end in showResult, which turns the parsed
 * result into JSON, opens the result screen with a bundle, saves the result and records an event.
 * The camera starts in onActivityCreated and whenever the tab becomes visible, and stops on pause
 * and when hidden; the focus hint controller starts and stops along with it. Toolbar, drawer and
 * tab clicks all go through onClick.
 */
package com.obmeren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.ads.AdHelper;
import com.obmeren.db.ScanResultTable;
import com.obmeren.callback.CreateTypeListener;
import com.obmeren.callback.DrawerListener;
import com.obmeren.qrcode.decode.QRCodeDecoder;
import com.obmeren.ui.FocusHintController;
import com.obmeren.util.DpUtil;
import com.obmeren.util.Logger;
import com.obmeren.util.Navigator;
import com.obmeren.util.ToastUtils;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.dm7.barcodescanner.zxing.finderview.UpDownLaserFinderView;

public class ScanFragment extends HomeAdFragment implements View.OnClickListener, QRCodeDecoder.DecodeResultListener, ZXingScannerView.ResultHandler {
    private final String logTag = "xm-ScanFragment";
    private TextView tipsView;
    private FocusHintController scanStatus;
    private ZXingScannerView scannerView;
    private View rootView;
    private boolean flashOn = false;
    private QRCodeDecoder decoder;
    private DrawerListener drawerListener;
    private CreateTypeListener tabListener;
    private boolean viewCreated = false;
    private ImageView flashButton;
    private TextView createTab;
    private TextView scanTab;

    public ScanFragment() {

    }

    /**
     * The listeners come in through setters, not constructor arguments, so a fragment recreated by
     * the system has them null; onClick checks both for null before use.
     */
    public static ScanFragment newInstance(CreateTypeListener tabListener, DrawerListener drawerListener) {
        ScanFragment fragment = new ScanFragment();
        fragment.setTabListener(tabListener);
        fragment.setDrawerListener(drawerListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bbase.appwall().init();
        bbase.appwall().requestData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has built scannerView in initViews. A null scannerView here
        // would throw inside startScanner, and its catch would only print the error.
        startScanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        setRootView(rootView);
        initViews();
        viewCreated = true;
        return rootView;
    }

    private void startScanner() {
        try {
            // A new decoder is made on each start, before the camera, so a camera that fails to
            // start still leaves one; onActivityResult needs it, so it must have started at least
            // once before a picked image returns.
            decoder = new QRCodeDecoder();
            // Camera decodes come back to handleResult on this fragment.
            scannerView.setResultHandler(ScanFragment.this);
            scannerView.startCamera();
            scannerView.setAutoFocus(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected String getAdEventName() {
        // Handed to HomeAdFragment, which passes it to its AdDelegate.
        return "/APP/SCAN_AD_CLOSE";
    }

    @Override
    protected int getMaterialPosition() {
        return AdHelper.DavinciIds.getDavinciId0();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logMessage(logTag, "HF resume");
        // The hint is scheduled on every resume. The camera is not restarted here; only
        // onActivityCreated or setUserVisibleHint(true) start it.
        scanStatus.scheduleFocusHint();
        Analytics.recordEvent("/APP/SCAN_SHOW");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the hints and releases the camera whenever the fragment pauses.
        scanStatus.stop();
        stopScanner();
        Logger.logMessage(logTag, "HF pause");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick returns before the request code is checked, so intent is only read on
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 140 matches the request code that onClick passes to Navigator.pickImage.
        if (requestCode == 140) {
            Uri pickedImage = intent.getData();
            // The decoder replies through onDecodeSuccess or onDecodeFailed on this fragment.
            decoder.decodeImage(getActivity(), pickedImage, this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.logMessage(logTag, "visible " + isVisibleToUser);
        // Before onCreateView the views are null, so visibility changes are ignored; the first
        // start then comes from onActivityCreated.
        if (viewCreated) {
            if (isVisibleToUser) {
                scanStatus.restart();
                startScanner();
            } else {
                stopScanner();
                scanStatus.stop();
            }
        }
    }

    public void stopScanner() {
        try {
            if (scannerView == null) {
                return;
            }
            scannerView.stopCamera();
            scannerView.removeAllViews();
            scanStatus.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_light:
                try {
                    // Each click flips flashOn, swaps the icon and sets the flash, and only
                    // turning it on records an event. If setFlash throws, flashOn and the icon
                    // have already changed.
                    if (flashOn) {
                        flashOn = false;
                        flashButton.setImageResource(R.mipmap.ic_topbar_light_off);
                        scannerView.setFlash(false);
                    } else {
                        flashOn = true;
                        flashButton.setImageResource(R.mipmap.ic_topbar_light_on);
                        scannerView.setFlash(true);
                        Analytics.recordEvent("/APP/SCAN_FLASH_TURN");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.iv_topbar_album:
                Navigator.pickImage(this, 140);
                Analytics.recordEvent("/APP/SCAN_ALBUM");
                break;

            case R.id.iv_drawer:
                if (drawerListener != null) {
                    drawerListener.openDrawer();
                }
                break;

            case R.id.create_tab:
                if (tabListener != null) {
                    // The create tab passes 101 to the listener and the scan tab passes 100.
                    tabListener.selectPage(101);
                }
                break;
            case R.id.scan_tab:
                if (tabListener != null) {
                    tabListener.selectPage(100);
                }
                break;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Camera results carry source code 0.
        showResult(ResultParser.parseResult(rawResult), 0);
    }

    @Override
    public void onDecodeSuccess(Result rawResult) {
        // Gallery results carry source code 2.
        showResult(ResultParser.parseResult(rawResult), 2);
        Analytics.recordEvent("/APP/SCAN_ALBUM_SUCCESS");
    }

    @Override
    public void onDecodeFailed() {
        ToastUtils.showLongToast(ScanFragment.this.getActivity(), getString(R.string.toast_decode_nothing));
        Analytics.recordEvent("/APP/SCAN_ALBUM_FAILED");
    }

    private void initViews() {
        final Bitmap laserBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_laser);
        // An anonymous subclass swaps in a laser finder with a square frame, 18dp border lines and
        // colours from resources. Every finder view it creates shares the one laser bitmap decoded
        // above.
        scannerView = new ZXingScannerView(getActivity()) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                UpDownLaserFinderView finderView = new UpDownLaserFinderView(context);
                finderView.setLaserBmp(laserBitmap);
                finderView.setLaserEnabled(true);
                finderView.setBorderLineLength(DpUtil.dpToPx(18.0F));
                finderView.setSquareViewFinder(true);
                finderView.setBorderColor(context.getResources().getColor(R.color.scan_view_border));
                finderView.setMaskColor(context.getResources().getColor(R.color.scan_view_mask));
                return finderView;
            }
        };
        // Added at full size to the placeholder frame, so the scanner fills it.
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.fl_scan_view);
        container.addView(scannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootView.findViewById(R.id.iv_topbar_album).setOnClickListener(this);

        flashButton = (ImageView) rootView.findViewById(R.id.iv_topbar_light);
        flashButton.setOnClickListener(this);

        rootView.findViewById(R.id.iv_drawer).setOnClickListener(this);

        tipsView = (TextView) rootView.findViewById(R.id.tv_scan_tips);
        // The controller writes into tipsView. It must exist before onResume, which calls
        // scheduleFocusHint on it.
        scanStatus = new FocusHintController(getActivity(), tipsView);

        createTab = (TextView) rootView.findViewById(R.id.create_tab);
        scanTab = (TextView) rootView.findViewById(R.id.scan_tab);

        createTab.setOnClickListener(this);
        scanTab.setOnClickListener(this);
    }

    private void setTabListener(CreateTypeListener tabListener) {
        this.tabListener = tabListener;
    }

    private void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    private void showResult(ParsedResult result, int scanType) {
        // Without serializeSpecialFloatingPointValues, Gson throws on NaN or infinite double
        // fields; with it, they are written out.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        String strType = result.getType().toString();
        String text = result.getDisplayResult();
        String jsonRec = gson.toJson(result);
        Bundle bundle = new Bundle();
        // The result screen receives the source code plus three strings: the type name, the full
        // JSON and the display text.
        bundle.putInt("scan_result_src", scanType);
        bundle.putString("/RESULT_TYPE", strType);
        bundle.putString("/RESULT_JSON", jsonRec);
        bundle.putString("/RESULT_RAW", text);
        // The result screen is opened before the result is saved and the event recorded.
        Navigator.openResult(getActivity(), bundle);

        //db
        ScanResultTable.getInstance().saveParsedResult(result);

        // Record
        Analytics.recordEvent("/APP/SCAN_SUCCESSFUL");
    }
}
