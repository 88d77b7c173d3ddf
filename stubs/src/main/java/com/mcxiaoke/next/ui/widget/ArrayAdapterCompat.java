// Stand-in for Android-Next ui ArrayAdapterCompat (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.ui.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses supply getView. While a filter has taken a
 * copy (mOriginalValues), changes go to that copy, as the shown list is the filter's result.
 */
public abstract class ArrayAdapterCompat<T> extends BaseAdapter {
    protected final Object mLock = new Object();
    protected List<T> mObjects;
    protected List<T> mOriginalValues;
    private final Context mContext;
    private Filter mFilter;

    public ArrayAdapterCompat(Context context) {
        this(context, new ArrayList<T>());
    }

    public ArrayAdapterCompat(Context context, T[] objects) {
        this(context, new ArrayList<T>(Arrays.asList(objects)));
    }

    public ArrayAdapterCompat(Context context, List<T> objects) {
        mContext = context;
        mObjects = objects;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A copy of the items shown.
     */
    public List<T> getAllItems() {
        synchronized (mLock) {
            return new ArrayList<T>(mObjects);
        }
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            (mOriginalValues != null ? mOriginalValues : mObjects).addAll(collection);
        }
        notifyDataSetChanged();
    }

    public void addAll(int index, Collection<? extends T> collection) {
        synchronized (mLock) {
            (mOriginalValues != null ? mOriginalValues : mObjects).addAll(index, collection);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            (mOriginalValues != null ? mOriginalValues : mObjects).clear();
        }
        notifyDataSetChanged();
    }

    public void setFilter(Filter filter) {
        mFilter = filter;
    }

    public Filter getFilter() {
        return mFilter;
    }
}
