// Stand-in for Android-Next recycler RecyclerArrayAdapter (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items. Every change notifies the whole data set.
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final Object mLock = new Object();
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<T> mObjects;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, T[] objects) {
        this(context, new ArrayList<T>(Arrays.asList(objects)));
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mObjects = objects;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return mObjects.size();
    }

    public boolean isEmpty() {
        return mObjects.isEmpty();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public T getFirst() {
        return mObjects.isEmpty() ? null : mObjects.get(0);
    }

    public T getLast() {
        return mObjects.isEmpty() ? null : mObjects.get(mObjects.size() - 1);
    }

    /**
     * A copy of the items.
     */
    public List<T> getAllItems() {
        synchronized (mLock) {
            return new ArrayList<T>(mObjects);
        }
    }

    public boolean contains(T item) {
        return mObjects.contains(item);
    }

    public void add(int index, T item) {
        synchronized (mLock) {
            mObjects.add(index, item);
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        synchronized (mLock) {
            mObjects.remove(item);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            mObjects.clear();
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mObjects.addAll(collection);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addAll(T... items) {
        synchronized (mLock) {
            Collections.addAll(mObjects, items);
        }
        notifyDataSetChanged();
    }

    public void addAll(int index, Collection<? extends T> collection) {
        synchronized (mLock) {
            mObjects.addAll(index, collection);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addAll(int index, T... items) {
        synchronized (mLock) {
            mObjects.addAll(index, Arrays.asList(items));
        }
        notifyDataSetChanged();
    }
}
