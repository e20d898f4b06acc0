/*
 * Decodes a code from an image picked by Uri. decodeImage runs the work on a new thread and posts
 * the result back to the main looper, where the listener hears either success or failure. Decoding
 * reads the image twice: first for its size, then sampled down by a power of two. The pixels are
 * then handed to zxing's MultiFormatReader with TRY_HARDER set. Any failure along the way, from
 * opening the Uri to finding no code, ends as onDecodeFailed.
 */
package com.obmeren.qrcode.decode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obmeren.util.IoUtils;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes a code from a picked image off the main thread and answers on the main thread.
 */
public class QRCodeDecoder {
    /** Larger images are sampled down to about this size before decoding. */
    private static final int MAX_SIDE = 1024;

    /**
     * A new thread is started on each call; the activity and listener are held until the decode
     * finishes.
     */
    public void decodeImage(final Activity activity, final Uri uri, final DecodeResultListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(activity, uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onDecodeSuccess(result);
                        } else {
                            listener.onDecodeFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private static Result decode(Activity activity, Uri uri) {
        Bitmap bitmap = readBitmap(activity, uri);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is recycled once its pixels are copied, because zxing needs only the int
        // array.
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing spend more time looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads only the size first, so the full image is never decoded at its original size.
     */
    private static Bitmap readBitmap(Activity activity, Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first pass consumes the stream, so it is closed and the Uri is opened again for
            // the real decode.
            IoUtils.closeQuietly(in);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For 4000x3000 it goes 1 to 2 to
            // 4, since 4000 / 4 = 1000 is no longer over 1024, and the result is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public interface DecodeResultListener {
        void onDecodeSuccess(Result result);

        void onDecodeFailed();
    }
}
