/*
 * Shows the app name, version and channel as three lines in a single TextView on a swipe-back
 * screen.
 */
package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;

/**
 * The app's name, version and channel.
 */
public class AboutActivity extends BaseSwipeBackActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The act_user_intro layout is reused; its view with id android.R.id.text1 takes the text.
        setContentView(R.layout.act_user_intro);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_about);
        actionBar.setDisplayHomeAsUpEnabled(true);
        final TextView textView = (TextView) findViewById(android.R.id.text1);
        // Three lines joined by "\n": the app name, about_version_format filled with the version
        // name and code, and the channel.
        textView.setText(getString(R.string.app_name) + "\n"
                + getString(R.string.about_version_format, MainApp.getVersionName(),
                MainApp.getVersionCode()) + "\n" + MainApp.getDoubanChannel());
    }

    @Override
    protected String getPageName() {
        // The simple class name, "AboutActivity", is reported to the stats on resume and pause.
        return TAG;
    }
}
