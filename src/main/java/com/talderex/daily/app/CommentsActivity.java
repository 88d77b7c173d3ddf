package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.fragment.CommentsFragment;
import com.talderex.daily.util.StatUtils;

/**
 * The comments of the post given as the DATA extra (CommentsFragment, which also sets the title).
 */
public class CommentsActivity extends BaseSwipeBackActivity {
    private static final String TAG = CommentsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Post post = getIntent().getParcelableExtra(AppIntents.EXTRA_DATA);
        if (post == null) {
            finish();
            return;
        }
        StatUtils.onCommentViewEvent(this, post.id);
        setContentView(R.layout.act_container);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CommentsFragment.newInstance(post))
                .commitAllowingStateLoss();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
