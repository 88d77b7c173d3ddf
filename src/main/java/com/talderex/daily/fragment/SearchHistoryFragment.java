/*
 * Shows a copy of DataHolder's search history and keeps it current through the event bus.
 * Registering in onCreate and unregistering in onDestroy bound the time in which
 * SearchHistoryChangedEvent refreshes the list. A tap logs a statistic, then sends the chosen
 * keyword to SearchActivity as a search intent.
 */
package com.talderex.daily.fragment;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talderex.daily.app.SearchActivity;
import com.talderex.daily.common.event.SearchHistoryChangedEvent;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.ArrayList;

/**
 * The recent search keywords from DataHolder, newest first. Tapping one searches it again through
 * SearchActivity's ACTION_SEARCH path.
 */
public class SearchHistoryFragment extends ListFragment {

    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The history is copied into a new list because an ArrayAdapter given a list works on that
        // list, so clear and addAll change the copy and not the list DataHolder returned.
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<String>(DataHolder.getInstance().getSearchHistory()));
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        Bus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StatUtils.onSearchHistoryClickEvent(getActivity());
        final Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, mAdapter.getItem(position));
        // SearchActivity is on top, so it receives the search in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @BusReceiver
    public void onEventMainThread(SearchHistoryChangedEvent event) {
        // Events can arrive after onCreate but before onActivityCreated builds the adapter; those
        // are skipped, and the adapter reads the current history when it is built.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.addAll(DataHolder.getInstance().getSearchHistory());
        }
    }
}
