package com.talderex.daily.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.talderex.daily.R;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.fragment.ColumnStreamFragment;

/**
 * A column's posts (ColumnStreamFragment). Reached from UIUtils.showColumnStream with the column id
 * as an extra, or by a VIEW link doubandaily://column/{id}.
 */
public class ColumnStreamActivity extends BaseSwipeBackActivity {
    private static final String TAG = ColumnStreamActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        int id = intent.getIntExtra(AppIntents.EXTRA_ID, 0);
        final Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
            try {
                id = Integer.parseInt(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                id = 0;
            }
        }
        if (id <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.act_container);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_columns);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ColumnStreamFragment.newInstance(id))
                .commitAllowingStateLoss();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
