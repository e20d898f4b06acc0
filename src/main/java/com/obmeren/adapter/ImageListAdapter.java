/*
 * Shows a list of image file paths through Glide. Paths can be replaced, and removing a path also
 * deletes its file. When the last path is removed, the adapter calls the activity's back action.
 * The adapter keeps the list passed in and changes it directly, so the caller sees every change.
 */
package com.obmeren.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.util.ScanFileUtil;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    private volatile List<String> paths;
    private Activity activity;

    public ImageListAdapter(Activity activity, List<String> paths) {
        this.paths = paths;
        this.activity = activity;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_rcv_img, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Disk caching is turned off for these loads, and the placeholder shows until the image is
        // ready.
        Glide.with(activity)
                .load(paths.get(position))
                .placeholder(R.mipmap.place_holder_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.getImageView());
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public List<String> getPaths() {
        return paths;
    }

    /**
     * Replaces the path at pos and rebinds every row; an index outside the list throws from
     * List.set.
     */
    public void setPath(int pos, String path) {
        paths.set(pos, path);
        notifyDataSetChanged();
    }

    public void removePath(int pos) {
        // The path is removed from the list before anything else, so an emptied list triggers the
        // back action. The file is still deleted afterwards, and the list is still refreshed.
        String path = paths.remove(pos);
        if (paths.size() == 0) {
            activity.onBackPressed();
        }
        ScanFileUtil.deleteFile(path);
        notifyDataSetChanged();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_item_rcv);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
