/*
 * Binds a ScanOptions entry to a document row and turns taps into listener calls by position,
 * acting differently in select mode. bind stores the position and mode that the click handlers
 * read later, so each event reflects the most recent bind. Outside select mode, tapping the row
 * reports an item click and a long press reports a long click. In select mode only the select icon
 * reports clicks, and long presses are not consumed.
 */
package com.obmeren.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.ScanOptions;
import com.obmeren.util.ImageLoader;

public class DocumentViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Position given to the last bind, not looked up from the adapter when a click happens.
     */
    private int position;
    private boolean selectMode;
    private ImageView thumbnail, selectIcon;
    private TextView docName, lastEdit, docNum;
    private FrameLayout item;
    private Context context;
    private DocumentViewHolder.DocumentActionListener listener;

    public DocumentViewHolder(View itemView, DocumentViewHolder.DocumentActionListener listener) {
        super(itemView);

        context = itemView.getContext();
        this.listener = listener;

        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
        docName = (TextView) itemView.findViewById(R.id.doc_name);
        lastEdit = (TextView) itemView.findViewById(R.id.last_edit);
        docNum = (TextView) itemView.findViewById(R.id.doc_num);
        item = (FrameLayout) itemView.findViewById(R.id.item);

        item.setOnLongClickListener(this);
        item.setOnClickListener(this);
        selectIcon.setOnClickListener(this);
    }

    public void bind(ScanOptions options, int position, boolean select) {
        this.position = position;
        this.selectMode = select;

        docName.setText(options.getLabel());
        lastEdit.setText(options.getHint());
        docNum.setText(String.valueOf(options.getCount()));
        ImageLoader.loadImage(thumbnail, options.getText());

        // The icon is shown only in select mode, with the selected image when options.isVisible()
        // is true and the unselected image otherwise.
        if (selectMode) {
            selectIcon.setVisibility(View.VISIBLE);

            if (options.isVisible()) {
                selectIcon.setImageResource(R.mipmap.doc_selected);
            } else {
                selectIcon.setImageResource(R.mipmap.doc_list_unsel);
            }

        } else {
            selectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // In select mode this returns false, so the long press is left unconsumed and no
        // long-click callback is made.
        if (v.getId() == R.id.item) {
            if (!selectMode) {
                listener.onItemLongClick(position);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Example: in select mode a tap on the icon reports the position and a tap on the row is
        // ignored; outside it the icon is gone and a tap on the row reports.
        if (v.getId() == R.id.select_icon) {
            if (selectMode) {
                listener.onItemClick(position);
            }
        }

        if (v.getId() == R.id.item) {
            if (!selectMode) {
                listener.onItemClick(position);
            }
        }
    }

    /**
     * Implemented by the owner of the list; both methods receive the position stored by bind.
     */
    public interface DocumentActionListener {
        void onItemLongClick(int position);

        void onItemClick(int position);
    }
}
