/*
 * Opens a user's profile by placing UserProfileFragment for the intent's user id in the container,
 * after logging a stat event with the source that opened it.
 */
package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.talderex.daily.R;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.fragment.UserProfileFragment;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class UserProfileActivity extends BaseSwipeBackActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = UserProfileActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra(AppIntents.EXTRA_ID);
        // Without a user id there is nothing to show, so the activity finishes before any layout
        // is set, and the return keeps the rest of onCreate from running.
        if (StringUtils.isEmpty(userId)) {
            finish();
            return;
        }
        String from = getIntent().getStringExtra(AppIntents.EXTRA_FROM);
        // A missing source is logged as StatUtils.FROM_UNKNOWN.
        if (StringUtils.isEmpty(from)) {
            from = StatUtils.FROM_UNKNOWN;
        }
        setContentView(R.layout.act_user_profile);
        setActionBar();
        StatUtils.onUserProfileEvent(this, userId, from);
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.container, UserProfileFragment.newInstance(userId));
        ft.commitAllowingStateLoss();
    }


    /**
     * Empty override, so the base class's response to a login does not run on this screen.
     */
    @Override
    protected void onAccountLogin(AccountInfo newAccount) {

    }

    private void setActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_user_profile);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
