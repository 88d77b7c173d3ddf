package com.talderex.daily.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talderex.daily.R;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.concurrent.Callable;

/**
 * Posts a status with a recommended link (rec_title, rec_url) through DataController.postStatus.
 * The text starts from EXTRA_TEXT and can be edited before sending.
 */
public class ComposeActivity extends BaseSwipeBackActivity {
    private static final String TAG = ComposeActivity.class.getSimpleName();

    private EditText mEditView;
    private String mRecTitle;
    private String mRecUrl;
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_weibo_edit);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.share_target_douban);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        mRecTitle = intent.getStringExtra("rec_title");
        mRecUrl = intent.getStringExtra("rec_url");
        mEditView = (EditText) findViewById(android.R.id.edit);
        mEditView.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        if (StringUtils.isEmpty(mRecUrl)) {
            findViewById(R.id.attachment_box).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.attachment_title)).setText(mRecTitle);
            ((TextView) findViewById(R.id.attachment_url)).setText(mRecUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem item = menu.add(Menu.NONE, R.id.menu_send, 0, R.string.send)
                .setIcon(getThemeValues().abIconSendResId);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            doSend();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        getApp().getTaskController().cancelAll(this);
        super.onDestroy();
    }

    private void doSend() {
        final String text = mEditView.getText().toString().trim();
        // An empty text or a send already running does nothing.
        if (StringUtils.isEmpty(text) || mSending) {
            return;
        }
        final Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getApp().getDataController().postStatus(text, mRecTitle, mRecUrl);
            }
        };
        final SimpleTaskCallback<String> callback = new SimpleTaskCallback<String>() {
            @Override
            public void onTaskSuccess(String result, Bundle extras) {
                mSending = false;
                hideProgressIndicator();
                StatUtils.onEvent(getApp(), StatUtils.EVENT_SHARE_TO_DOUBAN_OK);
                AndroidUtils.showToast(getApp(), R.string.msg_share_result_ok);
                AndroidUtils.hideSoftKeyboard(getApp(), mEditView);
                finish();
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                mSending = false;
                hideProgressIndicator();
                ErrorHandler.handleException(getApp(), e);
            }
        };
        mSending = true;
        showProgressIndicator();
        getApp().getTaskController().add(callable, callback, this);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
