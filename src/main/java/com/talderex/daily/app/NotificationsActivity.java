package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.talderex.daily.R;
import com.talderex.daily.fragment.NotificationsFragment;

/**
 * The signed-in user's notifications (NotificationsFragment).
 */
public class NotificationsActivity extends BaseSwipeBackActivity {
    private static final String TAG = NotificationsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_notifications);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new NotificationsFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
