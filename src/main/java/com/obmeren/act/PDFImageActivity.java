/*
 * Turns a cropped photo into a document page. The image at the path in "crop_image_uri" is decoded
 * in a task posted to the image view, converted to page style by the scan utility and shown. The
 * document name comes from the intent or is generated, and the rename dialog can change it. OK
 * saves the page as a JPEG under that name and opens the document pager with request 100, whose
 * results are passed up to this screen's caller.
 */
package com.obmeren.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.cropper.PDFScanUtil;
import com.obmeren.fragment.DocRenameDialogFragment;
import com.obmeren.util.ActivityHelper;
import com.obmeren.util.DateFormatter;
import com.obmeren.util.Navigator;
import com.obmeren.util.ScanFileUtil;
import com.obmeren.util.ToastUtils;

import java.io.IOException;

public class PDFImageActivity extends BBaseActivity implements View.OnClickListener, DocRenameDialogFragment.RenameCallback {

    private ImageView imageView;

    private TextView docNameView;

    /**
     * URI string of the cropped image; only its path part is decoded.
     */
    private String imageUri;

    private DocRenameDialogFragment renameDialog;

    /**
     * Null until the posted decode has run; saving reads it.
     */
    private Bitmap pdfBitmap;

    private String docName;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfimage);

        imageView = (ImageView) findViewById(R.id.pdf_iv);
        docNameView = (TextView) findViewById(R.id.doc_name);

        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        imageUri = getIntent().getStringExtra("crop_image_uri");
        String docTitle = getIntent().getStringExtra("doc_name");
        //process image to meet the document requirements

        imageView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap originBitmap = BitmapFactory.decodeFile(Uri.parse(imageUri).getPath());
                pdfBitmap = PDFScanUtil.getInstance().getPDFStyleBitmap(originBitmap);
                imageView.setImageBitmap(pdfBitmap);
                if (null != originBitmap) {
                    originBitmap.recycle();
                }
            }
        });

        // An empty or missing title gets a generated name.
        if (TextUtils.isEmpty(docTitle)) {
            docName = ScanFileUtil.createDocName();
        } else {
            docName = docTitle;
        }
        docNameView.setText(docName);
        // Built once with the starting name and shown again on each settings-icon tap.
        renameDialog = DocRenameDialogFragment.newInstance(this, docName);

        handler = new Handler();
        Analytics.recordEvent("/APP/DOC_SCAN_TRANSPIC");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Document pager results 101 and 102 are passed up as 103 and 104 and close this screen;
        // other results leave it open.
        if (requestCode == 100 && resultCode == 101) {
            setResult(103);
            finish();
        }
        if (requestCode == 100 && resultCode == 102) {
            setResult(104);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting) {
            renameDialog.show(getSupportFragmentManager(), "dialog");
            Analytics.recordEvent("/APP/DOC_SCAN_TRANSPIC_EDIT");
        }
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
        if (v.getId() == R.id.ok) {
            try {
                // saveJpeg gets the document name and "_pdf" plus the current time of day, and the
                // pager opens under that same document name with the "from_pdf" tag.
                String time = DateFormatter.formatTimeOfDay(System.currentTimeMillis());
                String imgPath = ScanFileUtil.saveJpeg(pdfBitmap, 100, docName, "_pdf" + time);
                Log.e("PDFImageActivity", "post startDocPagerActivity " + imgPath);
                Navigator.openDocPager(this, 100, docName, "from_pdf");
            } catch (IOException e) {
                Log.e("PDFImageActivity", e.getMessage());
                e.printStackTrace();
                ToastUtils.showShortToast(this, getString(R.string.doc_create_fail));
                // On failure the toast shows and the finish event is not recorded.
                return;
            }
            Analytics.recordEvent("/APP/DOC_SCAN_TRANSPIC_FINISH");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.recordEvent("/APP/DOC_SCAN_TRANSPIC_BACK");
    }

    @Override
    public void onRename(String name) {
        // The event marks an unchanged name with 2 and any other with 1. It is checked before the
        // empty test, so an empty name counts as changed, keeps the old one and shows a toast.
        if (name.equals(docName)) {
            Analytics.recordEvent("/APP/DOC_SCAN_TRANSPIC_SAVE", "2");
        } else {
            Analytics.recordEvent("/APP/DOC_SCAN_TRANSPIC_SAVE", "1");
        }

        if (!TextUtils.isEmpty(name)) {
            docName = name;
            docNameView.setText(docName);
        } else {
            ToastUtils.showLongToast(this, getString(R.string.doc_name_empty));
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismissed(String name) {

    }
}
