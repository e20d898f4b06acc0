/*
 * Common holder type that AdViewHolder and DocumentViewHolder extend, adding no members of its
 * own.
 */
package com.obmeren.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
