/*
 * Holds the PostCardView found in an inflated stream row, so stream adapters bind a post through
 * holder.view without looking the view up again.
 */
package com.talderex.daily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.PostCardView;

public class StreamHolder extends RecyclerView.ViewHolder {
    PostCardView view;

    public StreamHolder(View itemView) {
        super(itemView);
        view = ButterKnife.findById(itemView, R.id.post_card);
    }
}
