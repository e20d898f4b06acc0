/*
 * Lets the user rotate and crop one scanned image before it is used. onCreate reads the image
 * path, document name and a caller code from a bundle extra and loads the decoded file into a
 * CropImageView. OK calls cropAndSave, which saves the crop to a "cropped" temp file in the cache
 * dir; the view then calls onCropComplete. With caller code 0 the result opens the PDF image
 * screen with request code 102, whose results onActivityResult handles; any other code returns the
 * saved path to the caller as RESULT_OK.
 */
package com.obmeren.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.cropper.CropImageOptions;
import com.obmeren.cropper.CropImageView;
import com.obmeren.util.ActivityHelper;
import com.obmeren.util.Navigator;

import java.io.File;
import java.io.IOException;

public class EditImageActivity extends BBaseActivity implements View.OnClickListener,
    CropImageView.CropCompleteListener {
    private String imagePath;
    private TextView leftRotateButton;
    private TextView rightRotateButton;
    private TextView backButton;
    private TextView confirmButton;
    private TextView defaultScaleButton;
    private CropImageView cropView;
    private CropImageOptions cropOptions;
    /**
     * Caller code from the bundle, 0 when absent; it picks where the crop goes and is logged with
     * every event.
     */
    private int fromWhich;
    private String docName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        Bundle bundle = getIntent().getBundleExtra("scanner_image_bundle");
        imagePath = bundle.getString("scanner_image_path", "");
        docName = bundle.getString("doc_name", "");
        fromWhich = bundle.getInt("/FROM_WHICH_ACT", 0);
        leftRotateButton = (TextView) findViewById(R.id.left_rotate);
        rightRotateButton = (TextView) findViewById(R.id.right_rotate);
        backButton = (TextView) findViewById(R.id.back);
        defaultScaleButton = (TextView) findViewById(R.id.default_scale);
        confirmButton = (TextView) findViewById(R.id.ok);
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        leftRotateButton.setOnClickListener(this);
        rightRotateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        defaultScaleButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cropView.setOnCropImageCompleteListener(this);
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        cropView.setImageBitmap(bmp);
        Analytics.recordEvent("/APP/DOC_SCAN_PREPARE");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_rotate) {
            // Left rotates by -90 degrees and right by 90, logged as Dir:0 and Dir:1 with the
            // caller code.
            cropView.rotateImage(-90);
            Analytics.recordEvent("/APP/DOC_SCAN_PREPARE_ROTATE", "Dir:0 From:" + Integer.toString(
                fromWhich));
        }
        if (view.getId() == R.id.right_rotate) {
            cropView.rotateImage(90);
            Analytics.recordEvent("/APP/DOC_SCAN_PREPARE_ROTATE", "Dir:1 From:" + Integer.toString(
                fromWhich));
        }
        if (view.getId() == R.id.default_scale) {
            // FIT_CENTER shows the whole image again.
            cropView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
            Analytics.recordEvent("/APP/DOC_SCAN_PREPARE_ALL", Integer.toString(fromWhich));
        }
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
        if (view.getId() == R.id.ok) {
            cropAndSave();
            Analytics.recordEvent("/APP/DOC_SCAN_PREPARE_FINISH", Integer.toString(fromWhich));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.recordEvent("/APP/DOC_SCAN_PREPARE_BACK", Integer.toString(fromWhich));
    }

    /**
     * Options are created with their defaults on the first save and reused after; the crop result
     * arrives through onCropComplete, registered in onCreate.
     */
    protected void cropAndSave() {
        if (cropOptions == null) {
            cropOptions = new CropImageOptions();
        }
        Uri uri = createOutputUri();
        cropView.saveCroppedImage(uri, cropOptions.outputFormat, cropOptions.outputQuality,
            cropOptions.outputWidth, cropOptions.outputHeight, cropOptions.outputMode);
    }

    /** Create the uri for saving the cropped file considering all different options. */
    protected Uri createOutputUri() {
        // Older crop files are deleted before a new temp file is made: any cache file whose name
        // contains "cropped". The batch preview (fromWhich 1) still holds its earlier edits until
        // the batch is saved, so they stay.
        if (fromWhich != 1) {
            clearCachedCrops();
        }
        Uri outputUri = cropOptions.outputUri;
        // With no URI in the options, a temp file is made whose extension follows the format: JPEG
        // gives .jpg, PNG .png and anything else .webp; its name starts with "cropped", which
        // clearCachedCrops matches.
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                    cropOptions.outputFormat == Bitmap.CompressFormat.JPEG
                        ? ".jpg"
                        : cropOptions.outputFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    private void clearCachedCrops() {
        File cachePath = this.getCacheDir();
        File[] files = cachePath.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.getName().contains("cropped")) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the PDF image screen, 103 opens the document list and closes this screen, 104 just
        // closes it, and any other code leaves it open.
        if (requestCode == 102) {
            if (resultCode == 103) {
                Navigator.openDocList(this);
                finish();
            }
            if (resultCode == 104) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCropComplete(CropImageView view, CropImageView.CropResult result) {
        // Caller 0 receives the full file URI string, while other callers get only the file path
        // from getPath.
        String resultPath = result.getUri().toString();
        if (fromWhich == 0) {
            Navigator.openPdfImage(this, resultPath, docName, 102);
        } else {
            Intent intent = new Intent();
            intent.putExtra("/EDIT_IMG_PATH", result.getUri().getPath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
