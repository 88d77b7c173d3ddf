/*
 * Base RecyclerView adapter for a stream of posts, with at most one header row and one footer row
 * around the content rows. Subclasses create and bind the content rows; this class attaches a
 * click handler that reports a content row's tap to the listener. The header and footer exist only
 * once a positive layout id is set, and their views are refreshed through the given ViewRenderer
 * each time they are bound. Read state comes from a map held by DataHolder.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.daily.api.model.Post;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.model.ViewRenderer;
import com.mcxiaoke.next.recycler.HeaderFooterRecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public abstract class BaseStreamAdapter<Holder extends RecyclerView.ViewHolder>
        extends HeaderFooterRecyclerArrayAdapter<Post> {
    @SuppressWarnings("unused")
    public static final boolean DEBUG = false;

    protected OnItemActionListener<View, Post> mListener;
    protected LayoutInflater mInflater;
    /**
     * Taken from the DataHolder singleton during setup; only its keys matter to isRead.
     */
    protected Map<Integer, Boolean> mReadMarkMap;
    private int mHeaderViewId;
    private int mFooterViewId;
    private ViewRenderer mHeaderRenderer;
    private ViewRenderer mFooterRenderer;

    public BaseStreamAdapter(Context context) {
        super(context);
        setUp(context);
    }

    public BaseStreamAdapter(Context context, Post[] objects) {
        super(context, objects);
        setUp(context);
    }

    public BaseStreamAdapter(Context context, List<Post> objects) {
        super(context, objects);
        setUp(context);
    }

    private void setUp(Context context) {
        mInflater = LayoutInflater.from(context);
        mReadMarkMap = DataHolder.getInstance().getReadMarks();
    }

    /**
     * A post counts as read when its id is present as a key; the stored Boolean is not checked, so
     * a false value still counts as read.
     */
    protected boolean isRead(int postId) {
        return mReadMarkMap.containsKey(postId);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerView.ViewHolder finalHolder = holder;
        // The bind position is captured in the closure and passed as both arguments, together with
        // the row view and the item at that position; nothing happens while no listener is set.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemAction(position, position, finalHolder.itemView, getItem(position));
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected int getHeaderItemCount() {
        // A layout id of 0 or less means no header, so the count is 0 or 1; e.g. after
        // setHeaderView(0, r) no header row is shown.
        return mHeaderViewId > 0 ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int position) {
        return new SimpleViewHolder(mInflater.inflate(mHeaderViewId, parent, false));
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mHeaderRenderer != null) {
            mHeaderRenderer.update(holder.itemView);
        }
    }

    @Override
    protected int getFooterItemCount() {
        return mFooterViewId > 0 ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(mInflater.inflate(mFooterViewId, parent, false));
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mFooterRenderer != null) {
            mFooterRenderer.update(holder.itemView);
        }
    }

    @Override
    public Post getFirst() {
        return super.getFirst();
    }

    @Override
    public Post getLast() {
        return super.getLast();
    }

    /**
     * Only stores the id and renderer without notifying the adapter, so a change takes effect when
     * the list is next laid out or refreshed.
     */
    public void setHeaderView(int headerViewId, ViewRenderer headerRenderer) {
        mHeaderViewId = headerViewId;
        mHeaderRenderer = headerRenderer;
    }

    public void setFooterView(int footerViewId, ViewRenderer footerRenderer) {
        mFooterViewId = footerViewId;
        mFooterRenderer = footerRenderer;
    }

    public void setOnItemActionListener(OnItemActionListener<View, Post> listener) {
        mListener = listener;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

}
