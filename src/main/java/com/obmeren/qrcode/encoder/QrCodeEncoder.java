/*
 * Renders a string as a square QR code bitmap with ZXing. The content is encoded as UTF-8 with a
 * quiet zone of one module into a BitMatrix of the requested size. Each set bit becomes a black
 * pixel and each clear bit a white one. The last matrix is kept for getMatrix until recycle clears
 * it.
 */
package com.obmeren.qrcode.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder {

    private BitMatrix matrix;
    private final int margin;
    private String content;
    private int size = 500;
    private BarcodeFormat format = BarcodeFormat.QR_CODE;

    public QrCodeEncoder(String contents, int size) {
        margin = 1;
        this.content = contents;
        this.size = size;
    }

    /**
     * Returns null for empty content or when ZXing rejects the input with
     * IllegalArgumentException; a WriterException is passed to the caller.
     */
    public Bitmap createBitmap() throws WriterException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Create the ZXing data structures
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);

        try {
            matrix = new MultiFormatWriter().encode(content, format, size, size, hints);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The bitmap takes the matrix's own width and height rather than the size field.
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: with width 500, pixel (3, 2) goes to index 2 * 500 + 3 = 1003,
            // which matches the stride given to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public BitMatrix getMatrix() {
        return matrix;
    }

    /**
     * Needs a matrix from a successful createBitmap; afterwards getMatrix returns null.
     */
    public void recycle() {
        matrix.clear();
        matrix = null;
    }


}
