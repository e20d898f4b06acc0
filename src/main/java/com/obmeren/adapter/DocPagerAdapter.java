/*
 * Backs a RecyclerView of ToggleBean pages with a long-press selection mode. Each bean's selected
 * and enabled flags are always written together: both are set by updateSelection, both are set to
 * true on long click, and both are flipped on click in selection mode. Outside selection mode a
 * click hands the bean's name to DocPagerCallback.onItemOpened.
 */
package com.obmeren.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.ToggleBean;
import com.obmeren.viewholder.ImageViewHolder;

import java.util.List;

public class DocPagerAdapter extends RecyclerView.Adapter<ImageViewHolder> implements ImageViewHolder.ImageActionListener {
    private List<ToggleBean> items;
    private DocPagerCallback callback;
    private boolean selectionMode;

    public DocPagerAdapter(List<ToggleBean> items, DocPagerCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /**
     * For example, updateSelection(false, false) clears both flags on every bean and leaves
     * selection mode, then redraws all pages.
     */
    public void updateSelection(boolean selected, boolean selectionMode) {
        for (ToggleBean bean : items) {
            bean.setSelected(selected);
            bean.setEnabled(selected);
        }
        this.selectionMode = selectionMode;

        notifyDataSetChanged();
    }

    public List<ToggleBean> getItems() {
        return items;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_pager, parent, false);
        return new ImageViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(items.get(position), position, selectionMode);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemLongClick(int position) {
        selectionMode = true;

        ToggleBean bean = items.get(position);
        bean.setEnabled(true);
        bean.setSelected(true);

        // All items are rebound so each one can show the selection-mode state, and only then is
        // the callback told that selection mode started.
        notifyItemRangeChanged(0, items.size());
        callback.onSelectionChanged(true);
    }

    @Override
    public void onItemClick(int position) {
        ToggleBean bean = items.get(position);
        if (selectionMode) {
            // Both flags are flipped, so they stay equal if they were equal before the click; only
            // this item is rebound.
            bean.setSelected(!bean.isSelected());
            bean.setEnabled(!bean.isEnabled());

            notifyItemChanged(position);
        } else {
            callback.onItemOpened(bean.getName());
        }
    }

    public interface DocPagerCallback {
        void onItemOpened(String selectedItem);

        void onSelectionChanged(boolean selectionMode);
    }
}
