/*
 * Lists scan results. On every bind it asks ScanResultParser for a title-and-icon card and shows
 * the result's raw content beside it. The adapter is the shared click listener for all rows. The
 * row index is stored as an Integer tag on the row view and read back to tell HistoryTextListener.
 * Both handlers call the listener without a null check, so setListener must be called before any
 * row can be tapped.
 */
package com.obmeren.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.ScanResult;
import com.obmeren.helper.ScanResultParser;
import com.obmeren.util.TouchHighlightUtil;

import java.util.List;

public class HistoryTextAdapter extends RecyclerView.Adapter<HistoryTextAdapter.HistoryTextViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private List<ScanResult> items;
    private HistoryTextListener listener;

    public HistoryTextAdapter(Context context, List<ScanResult> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(HistoryTextListener listener) {
        this.listener = listener;
    }


    @Override
    public HistoryTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor, not the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rcv_history, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        HistoryTextViewHolder viewHolder = new HistoryTextViewHolder(view);
        Resources res = context.getResources();
        // The inflated root is cast to ViewGroup, so the root of item_rcv_history must be a
        // ViewGroup.
        TouchHighlightUtil.setTouchColor(res.getColor(R.color.white), res.getColor(R.color.rc_view_item_content),
                res.getColor(R.color.tab_text_selected), (ViewGroup) view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HistoryTextViewHolder holder, int position) {
        // The card is rebuilt on every bind and never cached, so each time a row scrolls back into
        // view the result is parsed again.
        ScanResultParser.ResultCard result = ScanResultParser.createResultCard(context, items.get(position));
        holder.titleView.setText(result.title);
        holder.contentView.setText(items.get(position).getContent());
        holder.iconView.setImageResource(result.iconRes);

        // The position is boxed to an Integer tag; the click handlers unbox it, and it is
        // refreshed on every bind.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        listener.onItemClick(position);
    }

    @Override
    public boolean onLongClick(View v) {
        int position = (Integer) v.getTag();
        listener.onItemLongClick(v, position);
        // Always reports the long press as consumed, so no ordinary click follows it.
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HistoryTextViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        ImageView borderView;

        public HistoryTextViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.rc_item_title);
            contentView = (TextView)itemView.findViewById(R.id.rc_item_content);
            iconView = (ImageView) itemView.findViewById(R.id.rc_item_icon);
            borderView = (ImageView) itemView.findViewById(R.id.rc_item_border);
        }
    }

    public interface HistoryTextListener {
        void onItemClick(int position);
        void onItemLongClick(View view, int position);
    }
}
