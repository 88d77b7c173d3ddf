/*
 * Hosts SelectedAuthorsFragment in the act_container layout, under the hot-authors title with an
 * up arrow.
 */
package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.talderex.daily.R;
import com.talderex.daily.fragment.SelectedAuthorsFragment;

/**
 * The featured and verified authors (SelectedAuthorsFragment) on a screen of their own.
 */
public class SelectedAuthorsActivity extends BaseSwipeBackActivity {
    private static final String TAG = SelectedAuthorsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_hot_authors);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // replace keeps a single fragment in the container each time onCreate runs.
        // commitAllowingStateLoss lets the commit go through after state has been saved, though
        // the change can then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SelectedAuthorsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
