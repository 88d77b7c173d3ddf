/*
 * Works out which author to show from the launching intent, reports the open to the stats, then
 * hosts AuthorProfileFragment for that author. A VIEW intent with a data uri takes precedence over
 * the extras.
 */
package com.talderex.daily.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.talderex.daily.R;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.fragment.AuthorProfileFragment;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.StringUtils;

/**
 * An author's page and posts (AuthorProfileFragment). Reached from UIUtils.showAuthorStream with
 * the author id as an extra, or by a VIEW link doubandaily://author/{id}?position=...
 */
public class AuthorProfileActivity extends BaseSwipeBackActivity {
    private static final String TAG = AuthorProfileActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String uid;
        String position;
        // Only the extras carry a keyword, so a link open reports a null keyword.
        String keyword = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            final Uri uri = intent.getData();
            // For a uri whose path ends in /123 with the query position=home, uid is "123" and
            // position is "home".
            uid = uri.getLastPathSegment();
            position = uri.getQueryParameter("position");
        } else {
            uid = intent.getStringExtra(AppIntents.EXTRA_UID);
            position = intent.getStringExtra(AppIntents.EXTRA_FROM);
            keyword = intent.getStringExtra(AppIntents.EXTRA_KEYWORD);
        }
        // With no uid there is nothing to show. finish does not end onCreate, so the return keeps
        // the layout and fragment from being set up.
        if (StringUtils.isEmpty(uid)) {
            finish();
            return;
        }
        if (StringUtils.isEmpty(position)) {
            // Applied when neither the link nor the extras name a position.
            position = StatUtils.FROM_POST;
        }
        // Reported before any view is set up.
        StatUtils.onAuthorStreamOpenEvent(this, uid, position, keyword);
        setContentView(R.layout.act_author_stream);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_author_stream);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // onCreate does not check savedInstanceState, so replace swaps any fragment restored into
        // the container for a fresh instance each time the screen is created.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, AuthorProfileFragment.newInstance(uid))
                .commitAllowingStateLoss();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
