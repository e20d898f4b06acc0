/*
 * Writes bitmaps as full-quality JPEG files into a qrcode folder at the root of external storage.
 * A file is saved either under a timestamped name and reported to the media scanner, or to one
 * fixed share file in the tmp subfolder. The constructor creates both folders, and each save
 * method recreates its folder if it is missing.
 */
package com.obmeren.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.obmeren.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageSaver {

    private final File qrcodeDir = new File(Environment.getExternalStorageDirectory(), "qrcode");

    private final File tmpDir;

    public ImageSaver() {
        qrcodeDir.mkdirs();
        tmpDir = new File(qrcodeDir, "tmp");
        tmpDir.mkdirs();
    }

    /**
     * Broadcasts a media-scan request for the file so gallery apps can list it.
     */
    private void scanMediaFile(final Context context, final File savePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(savePath);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns the file once compression has run, or null when the file cannot be opened; the
     * stream is closed either way.
     */
    public File saveBitmapTo(Context context, Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return null;
    }

    public File saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(qrcodeDir, System.currentTimeMillis() + ".jpg");
        if (!qrcodeDir.exists()) {
            qrcodeDir.mkdirs();
        }

        File ret = saveBitmapTo(context, bitmap, file);
        scanMediaFile(context, file);
        return ret;
    }

    public File saveShareBitmap(Context context, Bitmap bitmap) {
        // Every share save reuses this single path, so each call overwrites the previous share
        // image.
        File file = new File(qrcodeDir, "tmp/share_qrcode.jpg");
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        return saveBitmapTo(context, bitmap, file);
    }
}
