package com.obmeren.cropper;

import android.graphics.Bitmap;

/**
 * Turns a photo of a page into document style: grey, with the contrast raised and the paper
 * lightened.
 */
public class PDFScanUtil {
    private static final PDFScanUtil INSTANCE = new PDFScanUtil();

    public static PDFScanUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A new bitmap in document style, or null for no source; the source is left as it is.
     */
    public Bitmap getPDFStyleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Weighted grey from red, green and blue; white 255,255,255 stays 255.
            int grey = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
            // Contrast of 1.5 about 128, lightened by 24, then clamped: grey 200 gives 108 + 152 =
            // 260, clamped to 255; grey 40 gives -132 + 152 = 20.
            int value = Math.max(0, Math.min(255, (grey - 128) * 3 / 2 + 128 + 24));
            // Alpha is set to opaque whatever the source had.
            pixels[i] = 0xFF000000 | (value << 16) | (value << 8) | value;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
