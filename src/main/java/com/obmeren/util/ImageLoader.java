package com.obmeren.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ImageLoader {
    /**
     * Shows the image file; the file may change under the same path, so nothing is cached.
     */
    public static void loadImage(ImageView imageView, String path) {
        // Both caches are skipped, so every call reads and decodes the file again.
        Glide.with(imageView.getContext())
                .load(new File(path))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }
}
