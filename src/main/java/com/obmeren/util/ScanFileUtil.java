package com.obmeren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;

import com.daltedex.business.bbase;
import com.obmeren.cropper.PDFScanUtil;
import com.obmeren.widget.MediaScanHelper;
import com.qrcode.barcode.reader.scanner.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The scanned documents on storage: one folder per document under rootDir, plus the folders of
 * single-shot originals (named by R.string.origin) and of batch shots ("My Origin Batch Doc").
 * Page names start with the date, "yyyy-MM-dd_".
 */
public class ScanFileUtil {
    /**
     * This ends with a slash, and folder names are appended straight after it. It isn't final, so
     * it can be reassigned, as at the test application's start.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QRScanner/";
    private static final String BATCH_DIR = "My Origin Batch Doc";

    public static String createDocName() {
        // Time uses dots, not colons, so the text can be a folder name. Locale.US keeps the digits
        // ASCII. Two documents made in the same second get the same name.
        return "Doc " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date());
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // go first, because a folder can be deleted only when empty. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    /**
     * The shots of a batch, oldest first.
     */
    public static List<String> listBatchFiles(String batchId) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(rootDir + BATCH_DIR + "/" + batchId).listFiles();
        if (files != null) {
            // Files sort by path. Names start with a fixed-width timestamp, so name order is time
            // order.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Saves the camera's JPEG turned upright for that camera, into subDir of rootDir, or the
     * single-shot originals folder when subDir is null. Returns the file's path.
     */
    public static String saveRotatedJpeg(byte[] jpeg, int cameraId, String subDir, String suffix) throws IOException {
        // Bytes that aren't a decodable picture give null here, turned into an IOException.
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null) {
            throw new IOException("Not a picture");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        // The picture is rotated by the camera's mounting angle, then mirrored sideways for a
        // front camera.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // A null subDir picks the originals folder, whose name comes from the app's string
        // resources.
        String folder = subDir == null ? bbase.app().getString(R.string.origin) : subDir;
        String path = write(upright, 90, folder, suffix);
        // createBitmap may hand back the source itself, so it is recycled only once, below.
        if (upright != source) {
            upright.recycle();
        }
        source.recycle();
        return path;
    }

    /**
     * Saves the bitmap as a JPEG page of the document docName. Returns the file's path.
     */
    public static String saveJpeg(Bitmap bitmap, int quality, String docName, String suffix) throws IOException {
        return write(bitmap, quality, docName, suffix);
    }

    /**
     * Makes the batch into a new document of document-style pages, in the given order, and
     * returns the document's name.
     */
    public static String saveAllAsPdf(List<String> paths) throws IOException {
        String docName = createDocName();
        for (int i = 0; i < paths.size(); i++) {
            Bitmap source = BitmapFactory.decodeFile(paths.get(i));
            // One unreadable shot ends the run with an IOException. Pages already written stay in
            // the new document's folder.
            if (source == null) {
                throw new IOException("Can't read " + paths.get(i));
            }
            Bitmap page = PDFScanUtil.getInstance().getPDFStyleBitmap(source);
            source.recycle();
            // Pages are numbered from zero, padded to three digits: the eighth page gets
            // "_pdf007". From page 1000 the padding no longer applies.
            write(page, 100, docName, String.format(Locale.US, "_pdf%03d", i));
            page.recycle();
        }
        return docName;
    }

    /**
     * Puts the files into the gallery.
     */
    public static void showFileList(Context context, List<String> paths) {
        new MediaScanHelper(context).scanFiles(paths);
    }

    private static String write(Bitmap bitmap, int quality, String folder, String suffix) throws IOException {
        File dir = new File(rootDir + folder);
        // An existing folder is reused. If it can't be made, nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't make " + dir);
        }
        // Names have millisecond resolution. Two writes to one folder in the same millisecond with
        // the same suffix share a name, and the second replaces the first.
        String name = new SimpleDateFormat("yyyy-MM-dd_HHmmssSSS", Locale.US).format(new Date())
                + (suffix == null ? "" : suffix) + ".jpg";
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            // The stream is closed even when compress throws.
            IoUtils.closeQuietly(out);
        }
        return file.getAbsolutePath();
    }
}
