/*
 * Binds NotificationInfo items into RecyclerView rows showing the text and a relative time, with
 * the text colored by read state. A click first forwards the item to an optional listener, tagged
 * with R.id.menu_notification, then marks the item read and rebinds the row so its color switches.
 * setColors has to be called before rows bind; otherwise both colors stay 0.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.daily.R;
import com.talderex.daily.api.model.NotificationInfo;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.util.DateUtils;
import com.mcxiaoke.next.recycler.RecyclerArrayAdapter;

import java.util.List;

public class NotificationsAdapter extends
        RecyclerArrayAdapter<NotificationInfo, NotificationsAdapter.NotificationHolder> {

    private OnItemActionListener<View, NotificationInfo> mListener;
    /**
     * Index 0 is the color for read items, index 1 for unread ones.
     */
    private int[] mColors;

    public NotificationsAdapter(Context context, List<NotificationInfo> objects) {
        super(context, objects);
        mColors = new int[2];
    }

    public void setColors(int[] colors) {
        // Copies the first two entries, so later changes to the caller's array have no effect; an
        // array shorter than two throws IndexOutOfBoundsException.
        System.arraycopy(colors, 0, mColors, 0, 2);
    }

    public void setListener(OnItemActionListener<View, NotificationInfo> listener) {
        mListener = listener;
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationHolder(getInflater().inflate(R.layout.list_item_notification, parent,
                false));
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, final int position) {
        final NotificationInfo no = getItem(position);
        if (no != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener runs before isRead is set, so it still sees the item's
                        // previous read state.
                        mListener.onItemAction(R.id.menu_notification, position, v, no);
                    }
                    no.isRead = true;
                    // Rebinding this row applies mColors[0] now that the item counts as read.
                    NotificationsAdapter.this.notifyItemChanged(position);
                }
            });

            holder.text.setText(no.text);
            holder.text.setTextColor(no.isRead ? mColors[0] : mColors[1]);

            holder.meta.setText(DateUtils.getSmartDateStr(no.time, false));
        } else {
            // Drops a listener left over from a recycled holder, so a row without an item does not
            // react to clicks.
            holder.itemView.setOnClickListener(null);
        }
    }

    static class NotificationHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public TextView meta;

        public NotificationHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_text);
            meta = (TextView) itemView.findViewById(R.id.item_meta);
        }
    }
}
