/*
 * Lists saved user-created QR code records. setItems wraps each UserInputQRCodeBean in a
 * HistoryRecordItem. That item looks up the title and icon resources through CreateTypeManager and
 * renders the display HTML once, so binding only copies ready values into views. The adapter is
 * the single click and long-click listener for every row. In bind, each view holder stores itself
 * as its row view's tag, and the handlers read that tag back to report the bean and its index to
 * the optional HistoryRecordListener.
 */
package com.obmeren.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.create.CreateTypeManager;
import com.obmeren.create.content.QRContent;
import com.obmeren.util.TouchHighlightUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordAdapter extends RecyclerView.Adapter<HistoryRecordAdapter.HistoryRecordViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    private List<HistoryRecordItem> items = new ArrayList<>();
    private HistoryRecordListener listener;

    /**
     * Previous items are always discarded, and a null list leaves the adapter empty. Type lookup
     * and HTML rendering run here for every bean, on the calling thread.
     */
    public void setItems(List<UserInputQRCodeBean> beans) {
        items.clear();
        if (beans != null)
            for (UserInputQRCodeBean item : beans) {
                this.items.add(new HistoryRecordItem(item));
            }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions out of range are ignored: with three items, -1 or 3 does nothing, while 0 to 2
        // removes that row.
        if (position < 0 || position >= getItemCount()) return;
        items.remove(position);
        // The full refresh rebinds every row, so the index each holder stored in bind matches the
        // shifted list again.
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public HistoryRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_rcv_history, parent, false);
        // The same adapter instance handles every row; which row was tapped comes from the tag
        // that bind sets.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        HistoryRecordViewHolder viewHolder = new HistoryRecordViewHolder(view);
        Resources res = context.getResources();
        // The inflated root of item_rcv_history is cast to ViewGroup, so that layout's root must
        // be a ViewGroup, or a ClassCastException is thrown here.
        TouchHighlightUtil.setTouchColor(res.getColor(R.color.white), res.getColor(R.color.rc_view_item_content),
                res.getColor(R.color.tab_text_selected), (ViewGroup) view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HistoryRecordViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the view holder itself, stored in bind, so any bound row can report its bean
        // and its index from bind time.
        HistoryRecordViewHolder holder = (HistoryRecordViewHolder) v.getTag();
        if (listener != null) listener.onItemClick(v, holder.getBean(), holder.getItemIndex());
    }

    @Override
    public boolean onLongClick(View v) {
        HistoryRecordViewHolder holder = (HistoryRecordViewHolder) v.getTag();
        if (listener != null) return listener.onItemLongClick(v, holder.getBean(), holder.getItemIndex());
        // With no listener the long press is still reported as consumed, so no ordinary click
        // follows it.
        return true;
    }

    public void setListener(HistoryRecordListener listener) {
        this.listener = listener;
    }

    class HistoryRecordViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        int position;
        HistoryRecordItem item;

        HistoryRecordViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.rc_item_title);
            contentView = (TextView)view.findViewById(R.id.rc_item_content);
            iconView = (ImageView) view.findViewById(R.id.rc_item_icon);
            ImageView borderView = (ImageView) view.findViewById(R.id.rc_item_border);
            // Every row shows the same encode border, so it is set once when the row is created
            // rather than on each bind.
            borderView.setImageResource(R.mipmap.border_rc_item_encode);
        }

        void bind(HistoryRecordItem item, int position) {
            this.item = item;
            this.position = position;
            titleView.setText(item.getTitleRes());
            contentView.setText(item.getContent());
            iconView.setImageResource(item.getIconRes());
            // The tag is set again on every bind, so a recycled row always points to the holder
            // with its current item.
            itemView.setTag(this);
        }

        public UserInputQRCodeBean getBean() {
            return item.getBean();
        }

        public int getItemIndex() {
            return position;
        }
    }

    public interface HistoryRecordListener {
        void onItemClick(View view, UserInputQRCodeBean bean, int position);
        boolean onItemLongClick(View view, UserInputQRCodeBean bean, int position);
    }

    /**
     * Keeps resolved resources and rendered content next to the bean so that binding does no
     * lookup or parsing.
     */
    static class HistoryRecordItem {
        UserInputQRCodeBean bean;
        int titleRes;
        int iconRes;
        Spanned content;

        public HistoryRecordItem(UserInputQRCodeBean bean) {
            this.bean = bean;
            // The config is used without a null check, so the bean's type must be one that
            // CreateTypeManager knows.
            CreateTypeManager.TypeConfig config = CreateTypeManager.getInstance().getInfo(bean.getType());
            this.iconRes = config.getIconRes();
            this.titleRes = config.getTitleRes();

            QRContent qrContent = CreateTypeManager.createContent(bean);
            // When createContent returns null, content stays null and the row's text view is set
            // to null, which a TextView shows as empty text.
            if (qrContent != null) this.content = Html.fromHtml(qrContent.toDisplayString(false));

        }

        private int getIconRes() {
            return iconRes;
        }

        private int getTitleRes() {
            return titleRes;
        }

        private Spanned getContent() {
            return content;
        }

        public UserInputQRCodeBean getBean() {
            return bean;
        }
    }
}
