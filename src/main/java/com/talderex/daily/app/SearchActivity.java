/*
 * Searches posts or authors and keeps a search history. A switch bar picks the kind of result and
 * a SearchView in the options menu takes the text; search intents arriving in onCreate or
 * onNewIntent pass through handleIntent to handleSearch, which records the query and swaps the
 * content container to a posts or authors fragment, while an empty query shows the history
 * fragment. mQuery and mTypePost hold the latest text and switch state shared by these paths, so
 * flipping the switch reruns the current query.
 */
package com.talderex.daily.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.common.event.SearchHistoryChangedEvent;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.db.SearchHistoryProvider;
import com.talderex.daily.fragment.SearchAuthorsFragment;
import com.talderex.daily.fragment.SearchHistoryFragment;
import com.talderex.daily.fragment.SearchStreamFragment;
import com.talderex.daily.service.SearchHistoryService;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.view.SearchSwitchBar;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.StringUtils;

public class SearchActivity extends BaseSwipeBackActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * True while the switch is checked, meaning post results; false means author results.
     */
    private boolean mTypePost;
    /**
     * Latest query, set from the search box text and from incoming search intents.
     */
    private String mQuery;
    private boolean mSubmit;
    private SearchView mSearchView;
    /**
     * True until the first onPause, so onResume clears search focus only when the user comes back
     * to the activity.
     */
    private boolean mFirst = true;

    @Bind(R.id.search_switch)
    SearchSwitchBar mSwitchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        ButterKnife.bind(this);
        setActionBar();

        // Read before handleIntent so the first search uses the switch's initial state.
        mTypePost = mSwitchView.isChecked();
        mSwitchView.setSwitchListener(new SearchSwitchBar.OnSwitchListener() {
            @Override
            public void onSwitch(SearchSwitchBar view) {
                mTypePost = view.isChecked();
                handleSwitch();
            }
        });

        StatUtils.onSearchOpenEvent(this);

        Intent intent = getIntent();
        handleIntent(intent);
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mFirst) {
            clearSearchFocus();
        }
    }

    private void clearSearchFocus() {
        if (mSearchView != null) {
            // Posted to the view's message queue so focus is cleared after pending view work
            // instead of at once.
            mSearchView.post(new Runnable() {
                @Override
                public void run() {
                    mSearchView.clearFocus();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFirst = false;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        //Searchable Components
        final MenuItem search = menu.findItem(R.id.menu_search);
        SearchManager manager = (SearchManager) getSystemService(
                Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        // Searchable info for this component makes a submitted query come back as an ACTION_SEARCH
        // intent for this activity.
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView, which sends the search
                // intent that handleIntent processes.
                mSubmit = true;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mQuery = newText;
                mSubmit = false;
                boolean showHistory = false;
                // Clearing the box shows the history and returns true to mark the change as
                // handled; any other text returns false.
                if (StringUtils.isEmpty(mQuery)) {
                    showHistory = true;
                    showHistory();
                }
                return showHistory;
            }
        });

        // handleIntent can run before the menu exists, which is why it checks mSearchView for
        // null.
        mSearchView = searchView;
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search_hint));
        getThemeValues();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleSwitch() {
        StatUtils.onSearchSwitchEvent(this, mTypePost);
        String query = mQuery;
        // With an empty query there is nothing to rerun, so only the switch event is logged.
        if (StringUtils.isNotEmpty(query)) {
            // clean search box focus, avoid showing history
            clearSearchFocus();
            handleSearch(query);
        }
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    SearchHistoryProvider.AUTHORITY, SearchHistoryProvider.MODE);
            // The query goes into the recent suggestions provider before the empty check.
            suggestions.saveRecentQuery(query, null);
            if (StringUtils.isEmpty(query)) {
                showHistory();
            } else {
                if (mSearchView != null) {
                    // Passing false fills the box without submitting, so no second search intent
                    // is sent.
                    mSearchView.setQuery(query, false);
                }
                mQuery = query;
                handleSearch(query);
            }
        } else {
            showHistory();
        }
    }

    private void handleSearch(String query) {
        // Read once so the logged type and the fragment shown agree.
        boolean isPost = mTypePost;
        // The query is recorded in memory, in storage through the service, and announced on the
        // bus before results are shown.
        DataHolder.getInstance().putSearchHistory(query);
        SearchHistoryService.save(this, query);
        mSubmit = true;
        Bus.getDefault().post(new SearchHistoryChangedEvent(query));
        StatUtils.onSearchSubmitEvent(this, query, isPost);
        if (isPost) {
            showPosts(query);
        } else {
            showAuthors(query);
        }
    }

    private void showPosts(String query) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.search_content, SearchStreamFragment.newInstance(query));
        // Lets the commit go through even after state is saved, such as from onNewIntent; the
        // change may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    private void showAuthors(String query) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.search_content, SearchAuthorsFragment.newInstance(query));
        ft.commitAllowingStateLoss();
    }

    /**
     * All three show methods replace the same container, so only one of history, posts or authors
     * is visible at a time.
     */
    private void showHistory() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.search_content, new SearchHistoryFragment());
        ft.commitAllowingStateLoss();
    }
}
