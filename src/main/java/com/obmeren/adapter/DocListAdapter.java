/*
 * Backs a RecyclerView over a list of ScanOptions in which each item's isEnabled flag picks an ad
 * row or a document row. Each item's visible flag serves as its selection mark. A long click turns
 * on selection mode, marks the pressed item and tells DocListCallback. After that, clicks toggle
 * marks, while outside selection mode a click hands the item's label to onItemOpened. The adapter
 * keeps the list given to its constructor and changes it in place.
 */
package com.obmeren.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.ScanOptions;
import com.obmeren.viewholder.AdViewHolder;
import com.obmeren.viewholder.BaseViewHolder;
import com.obmeren.viewholder.DocumentViewHolder;

import java.util.List;

public class DocListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements DocumentViewHolder.DocumentActionListener {
    private List<ScanOptions> items;
    private boolean selectionMode;
    private DocListCallback callback;

    public DocListAdapter(List<ScanOptions> items, DocListCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /**
     * Refills the list held since construction instead of swapping the reference, so the caller's
     * original list changes too; a null argument leaves everything as it was.
     */
    public void setItems(List<ScanOptions> list) {
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every item's mark to one value and sets the mode separately; for example,
     * updateSelection(false, false) clears all marks and leaves selection mode.
     */
    public void updateSelection(boolean selected, boolean selectionMode) {
        for (ScanOptions item : items) {
            item.setVisible(selected);
        }
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public List<ScanOptions> getItems() {
        return items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 111: ad item, 110: document item
        if (viewType == 111) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_list_ad, parent, false);
            return new AdViewHolder(view);
        }
        if (viewType == 110) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_list, parent, false);
            return new DocumentViewHolder(view, this);
        }
        // getItemViewType returns only 111 or 110, so this adapter's own types never reach this
        // line.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof DocumentViewHolder) {
            DocumentViewHolder viewHolder = (DocumentViewHolder) holder;
            viewHolder.bind(items.get(position), position, selectionMode);
        }
        // Ad rows take nothing from their ScanOptions; binding them only starts an ad load.
        if (holder instanceof AdViewHolder) {
            AdViewHolder viewHolder = (AdViewHolder) holder;
            viewHolder.loadAd();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An enabled item is shown as an ad row, not a document.
        if (items.get(position).isEnabled()) {
            return 111;
        }
        return 110;
    }

    @Override
    public void onItemLongClick(int position) {
        selectionMode = true;
        items.get(position).setVisible(true);
        // Every row is rebound, not only the pressed one, so all rows can redraw for selection
        // mode before the callback is told.
        notifyItemRangeChanged(0, items.size());
        callback.onSelectionChanged(true);
    }

    @Override
    public void onItemClick(int position) {
        ScanOptions options = items.get(position);
        // In selection mode a click only flips this item's mark and rebinds its row; nothing is
        // opened.
        if (selectionMode) {
            options.setVisible(!options.isVisible());
            notifyItemChanged(position);
        } else {
            callback.onItemOpened(options.getLabel());
        }
    }

    public interface DocListCallback {
        void onItemOpened(String path);

        void onSelectionChanged(boolean selectionMode);
    }
}
