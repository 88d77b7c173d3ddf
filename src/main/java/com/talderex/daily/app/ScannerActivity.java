/*
 * Lets the user enter a code as text and open it. onCreate reuses the act_feedback layout's edit
 * field with a scanner hint, and onCreateOptionsMenu adds an Open action that is always shown.
 * onOptionsItemSelected hands the trimmed text to DoubanUtils.smartOpen, closing the screen when
 * that returns true and showing an error toast when it returns false.
 */
package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.talderex.daily.R;
import com.talderex.daily.util.DoubanUtils;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;

/**
 * Stand-in for the code scanner (the camera is a device this build does not drive): the code is
 * typed or pasted, and Open handles it like a scanned link, through DoubanUtils.smartOpen.
 */
public class ScannerActivity extends BaseSwipeBackActivity {
    private static final String TAG = ScannerActivity.class.getSimpleName();

    private EditText mEditView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menu_barcode);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The field comes from act_feedback, so that layout must keep a view with the id
        // android:id/edit.
        mEditView = (EditText) findViewById(android.R.id.edit);
        mEditView.setHint(R.string.scanner_hint);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem item = menu.add(Menu.NONE, R.id.menu_open, 0, R.string.scanner_open);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_open) {
            final String code = mEditView.getText().toString().trim();
            // Empty or whitespace-only input does nothing, yet the item still counts as handled
            // (true), so the base class never sees it.
            if (StringUtils.isNotEmpty(code)) {
                if (DoubanUtils.smartOpen(this, code, true)) {
                    finish();
                } else {
                    AndroidUtils.showToast(this, R.string.error_webview_open_failed);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
