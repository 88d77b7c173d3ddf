/*
 * Common base for the app's list adapters: each constructor hands the items to ArrayAdapterCompat,
 * then caches the context, the application object and a layout inflater for subclasses, and
 * exposes the application through IApplication.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.talderex.daily.MainApp;
import com.talderex.daily.model.IApplication;
import com.mcxiaoke.next.ui.widget.ArrayAdapterCompat;

import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapterCompat<T> implements IApplication {

    protected Context mContext;
    protected MainApp mApp;

    protected LayoutInflater mInflater;

    public BaseArrayAdapter(Context context) {
        super(context);
        initialize(context);
    }

    public BaseArrayAdapter(Context context, T[] objects) {
        super(context, objects);
        initialize(context);
    }

    public BaseArrayAdapter(Context context, List<T> objects) {
        super(context, objects);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        mApp = MainApp.get(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Both ends return null on an empty adapter instead of throwing; e.g. getLast on three items
     * returns the item at index 2.
     */
    public T getFirst() {
        return isEmpty() ? null : getItem(0);
    }

    public T getLast() {
        return isEmpty() ? null : getItem(getCount() - 1);
    }

    @Override
    public MainApp getApp() {
        return mApp;
    }

}
