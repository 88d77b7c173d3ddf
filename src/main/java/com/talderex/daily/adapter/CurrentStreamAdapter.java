/*
 * Binds posts to card rows in a RecyclerView. One layout id, fixed when the adapter is built, is
 * inflated for every content row, and each bound card gets its post and a read mark. The author,
 * column, like and search adapters differ only in the layout they pass through the protected
 * constructor.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;

import java.util.List;

/**
 * Today's posts as cards of the current-list style.
 */
public class CurrentStreamAdapter extends BaseStreamAdapter<StreamHolder> {
    /**
     * Set once in the constructor, so one adapter never mixes card styles.
     */
    private final int mItemLayout;

    public CurrentStreamAdapter(Context context, List<Post> objects) {
        this(context, objects, R.layout.list_item_current_stream);
    }

    /**
     * For the other lists of post cards: the same cards in the list's own card style.
     */
    protected CurrentStreamAdapter(Context context, List<Post> objects, int itemLayout) {
        super(context, objects);
        mItemLayout = itemLayout;
    }

    @Override
    protected StreamHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params; passing false leaves attaching the row to
        // RecyclerView.
        return new StreamHolder(mInflater.inflate(mItemLayout, parent, false));
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base class's binding runs before the card is filled.
        super.onBindContentItemViewHolder(viewHolder, position);
        // Content rows come from onCreateContentItemViewHolder above, which only makes
        // StreamHolder, so the cast holds for them.
        StreamHolder holder = (StreamHolder) viewHolder;
        final Post post = getItem(position);
        holder.view.setPost(post);
        // The read state is looked up by post id.
        holder.view.showReadMark(isRead(post.id));
    }
}
