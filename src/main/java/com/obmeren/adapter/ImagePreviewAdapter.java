/*
 * Pages through image paths in a ViewPager. Each page is a new ImageView filled by ImageLoader,
 * added to the container, and returned as the page's key object.
 */
package com.obmeren.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmeren.util.ImageLoader;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {
    private List<String> imagePaths;

    public ImagePreviewAdapter(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are not reused: each call builds a new view, and destroyItem removes it from the
        // container.
        ImageView imageView = new ImageView(container.getContext());
        ImageLoader.loadImage(imageView, imagePaths.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so a plain identity check
        // matches a page to its view.
        return view == object;
    }
}
