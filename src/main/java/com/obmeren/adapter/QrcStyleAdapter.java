/*
 * Offers a fixed list of QR code styles, each a RectBean built once in loadStyles, and tracks one
 * selected index. The selected index is shown by making that row's border visible. Tapping a
 * different style stores its index, passes it to QrcStyleListener and redraws all rows. getStyles
 * exposes the same list, so the caller can look up the RectBean for the reported index.
 */
package com.obmeren.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.RectBean;

import java.util.ArrayList;
import java.util.List;

public class QrcStyleAdapter extends RecyclerView.Adapter<QrcStyleAdapter.QrcStyleViewHolder> implements View.OnClickListener {
    private List<RectBean> styles;
    private Context context;
    private QrcStyleListener listener;
    /**
     * Starts on index 0, the default style, without calling the listener.
     */
    private int selectedIndex = 0;

    public QrcStyleAdapter(Context context) {
        this.context = context;
        loadStyles();
    }

    private void loadStyles() {
        // The first RectBean argument is the preview image read back through getLeft; the others
        // are a front image, a back image and a colour, and each style leaves the ones it does not
        // use null.
        this.styles = new ArrayList<>();
        // default
        styles.add(new RectBean(
                R.mipmap.qrc_style_preview_0,
                null,
                null,
                null));
        // green
        styles.add(new RectBean(
                R.mipmap.qrc_style_preview_3,
                null,
                R.mipmap.qrc_style_back_3,
                Color.parseColor("#078344")));
        // red
        styles.add(new RectBean(
                R.mipmap.qrc_style_preview_4,
                null,
                R.mipmap.qrc_style_back_4,
                Color.parseColor("#b9191d")));
        // Indexes 3 and 4 use a front image only, with no back image or colour.
        styles.add(new RectBean(
                R.mipmap.qrc_style_preview_1,
                R.mipmap.qrc_style_front_1,
                null,
                null));
        styles.add(new RectBean(
                R.mipmap.qrc_style_preview_2,
                R.mipmap.qrc_style_front_2,
                null,
                null));
    }

    @Override
    public QrcStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rcv_qrc_style, parent, false);
        view.setOnClickListener(this);
        return new QrcStyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QrcStyleViewHolder holder, int position) {
        RectBean bean = styles.get(position);
        // Only the preview image is shown in the list; the other fields are for the caller.
        holder.styleView.setImageResource(bean.getLeft());
        holder.itemView.setTag(position);
        // INVISIBLE rather than GONE keeps every row the same size whether it is selected or not.
        holder.borderView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
    }

    public int getItemCount() {
        return styles.size();
    }

    public void setListener(QrcStyleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        // Tapping the already selected style does nothing. Otherwise the listener is called
        // without a null check, so it must be set before the first tap.
        if (selectedIndex != position) {
            selectedIndex = position;
            listener.onStyleSelected(selectedIndex);
            // A full refresh is needed because both the old and the new border rows change.
            notifyDataSetChanged();
        }
    }

    public List<RectBean> getStyles() {
        return styles;
    }

    class QrcStyleViewHolder extends RecyclerView.ViewHolder {
        ImageView styleView;
        ImageView borderView;

        public QrcStyleViewHolder(View itemView) {
            super(itemView);
            styleView = (ImageView) itemView.findViewById(R.id.iv_style);
            borderView = (ImageView) itemView.findViewById(R.id.iv_border);
            // Selection is shown through the border's visibility in onBindViewHolder; its selected
            // state is only cleared here and is not changed in this adapter.
            borderView.setSelected(false);
        }
    }


    public interface QrcStyleListener {
        void onStyleSelected(int index);
    }

}
