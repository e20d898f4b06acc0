/*
 * Binds a ToggleBean to an image tile and turns taps into listener calls by position, using the
 * same select-mode split as DocumentViewHolder but extending RecyclerView.ViewHolder directly.
 * bind stores the position and mode read by the handlers. Outside select mode, tapping the image
 * reports a click and a long press reports a long click. In select mode only the check icon
 * reports clicks.
 */
package com.obmeren.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.ToggleBean;
import com.obmeren.util.ImageLoader;

public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private int position;
    private boolean selectMode;
    private ImageView image;
    private ImageView selectedIcon;

    private ImageActionListener listener;

    public ImageViewHolder(View itemView, ImageActionListener listener) {
        super(itemView);

        image = (ImageView) itemView.findViewById(R.id.doc);
        selectedIcon = (ImageView)  itemView.findViewById(R.id.selected);

        image.setOnLongClickListener(this);
        selectedIcon.setOnClickListener(this);
        image.setOnClickListener(this);

        this.listener = listener;
    }

    public void bind(ToggleBean bean, int position, boolean selectMode) {
        this.position = position;
        this.selectMode = selectMode;

        ImageLoader.loadImage(image, bean.getName());

        if (this.selectMode) {
            selectedIcon.setVisibility(View.VISIBLE);

            // The tile shows as selected when the bean is either enabled or selected; only when
            // both are false does it get the unselected image.
            if (bean.isEnabled() || bean.isSelected()) {
                selectedIcon.setImageResource(R.mipmap.doc_selected);
            } else {
                selectedIcon.setImageResource(R.mipmap.doc_unselected);
            }

        } else {
            // Hidden outside select mode, so the icon's click branch can only fire while
            // selectMode is true.
            selectedIcon.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selected) {
            if (selectMode) {
                listener.onItemClick(position);
            }
        }

        if (v.getId() == R.id.doc) {
            if (!selectMode) {
                listener.onItemClick(position);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // No id check is needed here because only the image has a long-click listener; in select
        // mode the press is left unconsumed.
        if (!selectMode) {
            listener.onItemLongClick(position);
            return true;
        }

        return false;
    }

    /**
     * Callbacks carry the position from the last bind.
     */
    public interface ImageActionListener {
        void onItemLongClick(int position);

        void onItemClick(int position);
    }
}
