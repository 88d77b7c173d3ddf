/*
 * Opens a screen showing one author's post stream. It reads the author id and a source position
 * either from a viewed URI or from intent extras, records an open event, and hosts an
 * AuthorStreamFragment for that id. Header and footer clicks from the list callbacks are accepted
 * but do nothing.
 */
package com.talderex.daily.app;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talderex.daily.R;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.fragment.AuthorStreamFragment;
import com.talderex.daily.model.ListViewCallbacks;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class AuthorStreamActivity extends BaseThemedActivity implements
        ListViewCallbacks {

    private static final String TAG = AuthorStreamActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uid = null;
        String position = null;
        String keyword = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        // A VIEW intent carries the id as the URI's last path segment (a path ending in /123 gives
        // uid 123) and the source in the position query parameter. No keyword comes this way, so
        // it stays null.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            uid = uri.getLastPathSegment();
            position = uri.getQueryParameter("position");
        } else {
            uid = intent.getStringExtra(AppIntents.EXTRA_UID);
            position = intent.getStringExtra(AppIntents.EXTRA_FROM);
            keyword = intent.getStringExtra(AppIntents.EXTRA_KEYWORD);
        }
        // Without an author id there is nothing to show, so the activity closes before any event
        // is recorded or layout is set.
        if (StringUtils.isEmpty(uid)) {
            finish();
            return;
        }
        // A missing source defaults to FROM_POST, so the open event always has a position.
        if (StringUtils.isEmpty(position)) {
            position = StatUtils.FROM_POST;
        }
        StatUtils.onAuthorStreamOpenEvent(this, uid, position, keyword);

        setContentView(R.layout.act_author_stream);

        hideProgressIndicator();

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_title_author_stream);

        final Fragment fragment = AuthorStreamFragment.newInstance(uid);
        final FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.replace(R.id.container, fragment);
        // Allowing state loss lets the commit go ahead even after the activity state has been
        // saved, at the cost of the transaction possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHeaderClick(View v) {

    }

    @Override
    public void onFooterClick(View v) {

    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
