package com.obmeren.cropper;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * How a crop is saved (JPEG at full size into a new cache file by default), and the bounds
 * CropWindowCalculator.applyOptions reads.
 */
public class CropImageOptions {
    public Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * JPEG quality from 0 to 100; PNG ignores it.
     */
    public int outputQuality = 90;
    /**
     * 0 with outputMode NONE means the crop keeps its own size.
     */
    public int outputWidth = 0;
    public int outputHeight = 0;
    public CropImageView.RequestSizeOptions outputMode = CropImageView.RequestSizeOptions.NONE;
    public Uri outputUri = Uri.EMPTY;

    public float minLeft;
    public float minTop;
    public float imageLeft;
    public float imageTop;
    public float imageRight;
    public float imageBottom;
}
