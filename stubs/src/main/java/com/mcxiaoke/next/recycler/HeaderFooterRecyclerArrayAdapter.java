// Stand-in for Android-Next recycler HeaderFooterRecyclerArrayAdapter (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerArrayAdapter whose rows are: header rows, then one row per item, then footer rows.
 * Subclasses create and bind each kind through the hooks below; the positions handed to the hooks
 * count within their own kind, so content position p is getItem(p).
 */
public abstract class HeaderFooterRecyclerArrayAdapter<T>
        extends RecyclerArrayAdapter<T, RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    public HeaderFooterRecyclerArrayAdapter(Context context) {
        super(context);
    }

    public HeaderFooterRecyclerArrayAdapter(Context context, T[] objects) {
        super(context, objects);
    }

    public HeaderFooterRecyclerArrayAdapter(Context context, List<T> objects) {
        super(context, objects);
    }

    protected int getHeaderItemCount() {
        return 0;
    }

    protected int getFooterItemCount() {
        return 0;
    }

    protected int getContentItemViewType(int position) {
        return 0;
    }

    /** position is the header row index. */
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int position) {
        return null;
    }

    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /** viewType is the footer row index. */
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    protected abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent,
                                                                             int viewType);

    protected abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder holder,
                                                        int position);

    @Override
    public int getItemCount() {
        return getHeaderItemCount() + getCount() + getFooterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        final int headers = getHeaderItemCount();
        if (position < headers) {
            return TYPE_HEADER + position;
        }
        final int content = position - headers;
        if (content < getCount()) {
            return getContentItemViewType(content);
        }
        return TYPE_FOOTER + content - getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_FOOTER) {
            return onCreateHeaderItemViewHolder(parent, viewType - TYPE_HEADER);
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + 1000) {
            return onCreateFooterItemViewHolder(parent, viewType - TYPE_FOOTER);
        }
        return onCreateContentItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int headers = getHeaderItemCount();
        if (position < headers) {
            onBindHeaderItemViewHolder(holder, position);
        } else if (position - headers < getCount()) {
            onBindContentItemViewHolder(holder, position - headers);
        } else {
            onBindFooterItemViewHolder(holder, position - headers - getCount());
        }
    }
}
