/*
 * Shows a titled block of text from the starting intent: the subject becomes the action bar title
 * and the text is displayed with links made clickable through MiscUtils.
 */
package com.talderex.daily.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class UserIntroActivity extends BaseSwipeBackActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = UserIntroActivity.class.getSimpleName();

    @Bind(android.R.id.text1)
    TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String subject = intent.getStringExtra(AppIntents.EXTRA_SUBJECT);
        String content = intent.getStringExtra(AppIntents.EXTRA_TEXT);
        // A missing or empty text is replaced by the empty-intro placeholder string, so the view
        // never shows blank.
        if (StringUtils.isEmpty(content)) {
            content = getString(R.string.profile_intro_empty);
        }
        setContentView(R.layout.act_user_intro);
        // Binding follows setContentView because mTextView is looked up in that layout.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(subject);
        actionBar.setDisplayHomeAsUpEnabled(true);
        MiscUtils.setTextAutoLink(mTextView, content);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
