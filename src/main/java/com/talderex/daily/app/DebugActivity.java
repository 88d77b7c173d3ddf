package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;

/**
 * Developer screen: the build, device and account facts that help with debugging.
 */
public class DebugActivity extends BaseSwipeBackActivity {
    private static final String TAG = DebugActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_intro);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_debug);
        actionBar.setDisplayHomeAsUpEnabled(true);
        final MainApp app = getApp();
        final StringBuilder sb = new StringBuilder();
        sb.append("Package: ").append(MainApp.getPackage()).append('\n');
        sb.append("Version: ").append(MainApp.getVersionName())
                .append(" (").append(MainApp.getVersionCode()).append(")\n");
        sb.append("Channel: ").append(MainApp.getDoubanChannel()).append('\n');
        sb.append("UDID: ").append(app.getUDID()).append('\n');
        sb.append("Test mode: ").append(app.isTestMode()).append('\n');
        sb.append("Developer mode: ").append(app.getPreferenceController().isDeveloperMode())
                .append('\n');
        sb.append("Theme: ").append(app.getAppTheme().getName()).append('\n');
        sb.append("User: ").append(app.isLogin() ? app.getActiveName() : "-").append('\n');
        final TextView textView = (TextView) findViewById(android.R.id.text1);
        textView.setText(sb.toString());
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
