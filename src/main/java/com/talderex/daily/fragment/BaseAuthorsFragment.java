/*
 * Declares the adapter and ListView accessors that fragments listing authors, refreshed with
 * Authors data, must supply.
 */
package com.talderex.daily.fragment;

import android.widget.ListView;

import com.talderex.daily.adapter.BaseArrayAdapter;
import com.talderex.daily.api.model.Authors;
import com.talderex.daily.api.model.DailyAuthor;

abstract class BaseAuthorsFragment extends BaseRefreshListFragment<Authors> {


    protected abstract BaseArrayAdapter<DailyAuthor> getAdapter();

    protected abstract ListView getListView();
}
