package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.talderex.daily.R;
import com.talderex.daily.support.license.License;
import com.talderex.daily.support.license.ParseLicenseXml;

import java.util.List;

/**
 * The open source licences listed in xml/licenses, each as its name followed by its text.
 */
public class LicenseActivity extends BaseSwipeBackActivity {
    private static final String TAG = LicenseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_intro);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.page_title_licenses);
        actionBar.setDisplayHomeAsUpEnabled(true);
        final StringBuilder sb = new StringBuilder();
        try {
            final List<License> licenses = ParseLicenseXml.Parse(getResources().getXml(R.xml.licenses));
            for (License license : licenses) {
                sb.append(license.name).append('\n').append(license.text.trim()).append("\n\n");
            }
        } catch (Exception e) {
            // a broken list shows what was read before the error, which is nothing
        }
        final TextView textView = (TextView) findViewById(android.R.id.text1);
        textView.setText(sb.toString().trim());
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
