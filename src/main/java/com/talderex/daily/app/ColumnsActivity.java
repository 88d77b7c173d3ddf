package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.talderex.daily.R;
import com.talderex.daily.fragment.ColumnsFragment;

/**
 * All columns (ColumnsFragment) on a screen of their own.
 */
public class ColumnsActivity extends BaseSwipeBackActivity {
    private static final String TAG = ColumnsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_columns);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ColumnsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
