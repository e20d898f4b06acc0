/*
 * Shows the result of creating a code from user input. onCreate reads the input bean and a storage
 * mode from the launching intent. generateQrCode then fills a result card with the type's icon,
 * title and formatted content, encodes the content into a bitmap, and stores or updates the input
 * in the encode result table according to the mode. If any step yields nothing, a toast appears
 * and the screen closes. Picking an item in the horizontal style list re-renders the code from the
 * encoder's matrix. Save and share capture whatever the code container shows into a card bitmap
 * for the image saver.
 */
package com.obmeren.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.adapter.QrcStyleAdapter;
import com.obmeren.bean.RectBean;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.db.EncodeResultTable;
import com.obmeren.helper.ImageSaver;
import com.obmeren.helper.LayoutAnimator;
import com.obmeren.create.CreateTypeManager;
import com.obmeren.create.content.QRContent;
import com.obmeren.qrcode.encoder.QrCodeEncoder;
import com.obmeren.util.Logger;
import com.obmeren.util.Navigator;
import com.obmeren.util.QrCodeRenderer;
import com.obmeren.util.ToastUtils;
import com.obmeren.util.ViewCapture;

import java.io.File;

public class EncodeActivity extends BaseActivity implements View.OnClickListener, QrcStyleAdapter.QrcStyleListener {
    private final String TAG = EncodeActivity.class.getSimpleName();
    private ImageView ivIconResultCard;
    private ImageView ivQrcode;
    private TextView tvTypeResultCard;
    private TextView tvContentResultCard;
    private FrameLayout qrContainer;
    private ScrollView resultScrollView;
    private Bitmap qrBitmap;
    private RecyclerView styleRecyclerView;
    private QrcStyleAdapter styleAdapter;
    private UserInputQRCodeBean inputBean;
    /**
     * Size passed with the encoded text to the encoder that produces the plain bitmap shown before
     * any style is picked.
     */
    private final int QR_SIZE = 600;
    // 1: insert a new record, 2: update the record, 3: already stored
    private int dbMode = 1;
    /**
     * One-based number of the last style picked (list position plus one); it starts at 1 and is
     * read only by analytics events.
     */
    private int selectedStyle = 1;
    private ImageSaver imageSaver;
    /**
     * Kept after generation because onStyleSelected renders from its matrix and onDestroy recycles
     * it; it stays null when generation returns before building the encoder.
     */
    private QrCodeEncoder qrCodeWriter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
        Intent intent = getIntent();
        if (null != intent) {
            inputBean = intent.getParcelableExtra("input_bean");
            // Without the extra the mode defaults to 1, so a fresh record is inserted.
            dbMode = intent.getIntExtra("db_mode", 1);
        }
        if (null != savedInstanceState) {
            // A recreated screen keeps the mode its first insert left, so it inserts no duplicate.
            dbMode = savedInstanceState.getInt("db_mode", dbMode);
        }
        Logger.logMessage("vz-EncodeActivity", "onCreate " + inputBean);
        initViews();
        // generateQrCode fills views, so initViews has to run first; on false nothing is animated
        // and the screen closes.
        if(!generateQrCode(inputBean)) {
            ToastUtils.showShortToast(this, getString(R.string.encode_fail_tip));
            finish();
            return;
        }
        startAnimation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved value is read back in onCreate ahead of the intent extra.
        outState.putInt("db_mode", dbMode);
    }

    private void startAnimation() {
        LayoutAnimator animator = new LayoutAnimator(this);
        animator.playAnimations(R.animator.hide_move_up, resultScrollView, styleRecyclerView);
    }

    /**
     * Returns true only when a bitmap was produced; a null bean, type, type config, content or
     * bitmap, or a WriterException, all give false.
     */
    private boolean generateQrCode(UserInputQRCodeBean bean) {
        if(null == bean) {
            return false;
        }

        TypeEnum type = bean.getType();
        if(null == type) {
            return false;
        }

        CreateTypeManager.TypeConfig typeConfig = CreateTypeManager.getInstance().getInfo(type);
        if (null == typeConfig) {
            return false;
        }

        QRContent qrContent = CreateTypeManager.createContent(bean);
        if(null == qrContent) {
            return false;
        }

        // The card is filled before encoding, and the display string is parsed as HTML in
        // updateResultCard.
        updateResultCard(typeConfig.getIconRes(), typeConfig.getTitleRes(),
                qrContent.toDisplayString(true), qrContent.getScale());
        try {
            qrCodeWriter = new QrCodeEncoder(qrContent.encode(), QR_SIZE);
            qrBitmap = qrCodeWriter.createBitmap();
            if(null != qrBitmap) {
                ivQrcode.setImageBitmap(qrBitmap);
                // Mode 1 inserts and becomes 3, so a later run in the same screen makes no second
                // record; mode 2 updates the stored record; 3 leaves the table alone. The table is
                // only touched once a bitmap exists.
                if (dbMode == 1) {
                    EncodeResultTable.getInstance().insert(bean);
                    dbMode = 3;
                } else if (dbMode == 2) {
                    EncodeResultTable.getInstance().update(bean);
                }
                return true;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_reedit).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        ivIconResultCard = (ImageView) findViewById(R.id.iv_icon_result_card);
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode_encode);
        tvTypeResultCard = (TextView) findViewById(R.id.tv_type_result_card);
        tvContentResultCard = (TextView) findViewById(R.id.tv_content_result_card);
        resultScrollView = (ScrollView) findViewById(R.id.scv_result_card);

        qrContainer = (FrameLayout) findViewById(R.id.container_qrcode);
        styleRecyclerView = (RecyclerView) findViewById(R.id.rcv_qrcode_style);
        styleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        styleAdapter = new QrcStyleAdapter(this);
        styleRecyclerView.setAdapter(styleAdapter);
        styleAdapter.setListener(this);
    }

    private String getTypeString(){
        return inputBean == null ? "" : inputBean.getStrType();
    }

    @Override
    public void onStyleSelected(int position) {
        RectBean bean = styleAdapter.getStyles().get(position);
        Bitmap styleBitmap = QrCodeRenderer.renderStyledQrCode(qrCodeWriter.getMatrix(), qrContainer, bean);
        if (null != styleBitmap) {
            ivQrcode.setImageBitmap(styleBitmap);
        } else {
            ivQrcode.setImageBitmap(qrBitmap);
        }
        selectedStyle = position + 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reedit:
                // Unless the mode is 1, the editor opens with mode 2, the value this screen
                // handles as an update of the stored record; the screen closes in both cases.
                if (dbMode != 1) {
                    Navigator.openEditWithBean(this, inputBean.getType(), inputBean, 2);
                }
                Analytics.recordEvent("/APP/CREATE_RESULT_EDIT", getTypeString());
                finish();
                break;
            case R.id.iv_back:
                // Back starts the main screen without finishing this one, and records the last
                // style picked.
                Navigator.startMain(this);
                Analytics.recordEvent("/APP/CREATE_RESULT_STYLE", selectedStyle + "");
                break;
            case R.id.btn_save:
                saveImage();
                Analytics.recordEvent("/APP/CREATE_RESULT_DOWNLOAD", getTypeString());
                Analytics.recordEvent("/APP/CREATE_RESULT_STYLE", selectedStyle + "");
                break;
            case R.id.btn_share:
                shareImage();
                Analytics.recordEvent("/APP/CREATE_RESULT_SHARE", getTypeString());
                Analytics.recordEvent("/APP/CREATE_RESULT_STYLE", selectedStyle + "");
                break;
        }
    }

    private ImageSaver getImageSaver() {
        if (null == imageSaver) {
            imageSaver = new ImageSaver();
        }
        return imageSaver;
    }

    private void saveImage() {
        File result = null;
        // The plain bitmap only gates the action; what gets saved is the captured card, which may
        // show a styled code. A null capture or a null file from the saver shows the failed toast.
        if (null != qrBitmap) {
            Bitmap bitmap = createShareBitmap();
            if (null != bitmap) {
                result = getImageSaver().saveBitmap(this, bitmap);
            }
        }
        ToastUtils.showShortToast(this, getString(null == result ? R.string.failed : R.string.saved));
    }

    private void shareImage() {
        if (null != qrBitmap) {
            Bitmap bitmap = createShareBitmap();
            if (null != bitmap) {
                // The share card is written through saveShareBitmap and that file goes straight to
                // the share navigator; a null capture does nothing.
                File result = getImageSaver().saveShareBitmap(this, bitmap);
                Navigator.shareImage(this, result);
                Logger.logDebug(TAG, "onSave successful " + result);
            }
        } else {
            Logger.logDebug(TAG, "onSave failed ");
        }
    }

    private void updateResultCard(int iconRes, int typeRes, String resultContent, float scale) {
        ivIconResultCard.setImageResource(iconRes);
        tvTypeResultCard.setText(typeRes);
        tvContentResultCard.setText(Html.fromHtml(resultContent));
        // A scale above zero becomes the line spacing multiplier with nothing added, so 1.5 gives
        // one and a half line heights; zero or negative keeps the layout's spacing.
        if (scale > 0) {
            tvContentResultCard.setLineSpacing(0, scale);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The plain bitmap is recycled only if it is not recycled yet; the encoder gets its own
        // recycle call.
        if(null != qrBitmap && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        if (null != qrCodeWriter) {
            qrCodeWriter.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on each resume, not only the first.
        Analytics.recordEvent("/APP/CREATE_RESULT_SHOW", getTypeString());
    }

    /**
     * generate a QRCode cardView bitmap for sharing
     * @return a share bitmap
     */
    private Bitmap createShareBitmap() {
        // The local shadows the field: it holds a capture of what the container shows now, so a
        // picked style is kept, and the field's plain bitmap is left as is.
        Bitmap qrBitmap = ViewCapture.capture(qrContainer, true);
        //inflate a cardView
        View view = getLayoutInflater().inflate(R.layout.view_share_qrcode, null, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_qrcode);
        imageView.setImageBitmap(qrBitmap);
        // The card is inflated with no parent and captured as a detached view to give the result.
        return ViewCapture.capture(view, false);
    }
}
