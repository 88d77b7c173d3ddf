package com.talderex.daily.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.talderex.daily.R;
import com.mcxiaoke.next.utils.StringUtils;

/**
 * Shows a text for developers (EXTRA_TEXT), titled EXTRA_SUBJECT when given.
 */
public class ConsoleActivity extends BaseSwipeBackActivity {
    private static final String TAG = ConsoleActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        setContentView(R.layout.act_user_intro);
        final ActionBar actionBar = getSupportActionBar();
        if (StringUtils.isEmpty(title)) {
            actionBar.setTitle(R.string.page_title_console);
        } else {
            actionBar.setTitle(title);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        final TextView textView = (TextView) findViewById(android.R.id.text1);
        textView.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
