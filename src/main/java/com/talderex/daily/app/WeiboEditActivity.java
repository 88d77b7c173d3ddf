/*
 * Lets the user add text to a shared Post and sends it as a long weibo through the app's data
 * controller. onCreate reads the optional text and the required Post from the intent, fills the
 * edit and attachment views, and keeps mText in step with each edit. The send menu item runs
 * doSend, which shows a progress dialog and queues a Callable on the task controller. Both task
 * callbacks dismiss the dialog and then finish or stay, depending on the result, and onDestroy
 * dismisses it too.
 */
package com.talderex.daily.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.api.exception.ApiException;
import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.ShareLongWeiboResult;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.util.ShareHelper;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.view.TextChangeListener;
import com.talderex.daily.weibo.AccessTokenKeeper;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.ui.dialog.v4.ProgressDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.concurrent.Callable;

public class WeiboEditActivity extends BaseThemedActivity {

    private static String TAG = WeiboEditActivity.class.getSimpleName();
    /**
     * Passed as the platform argument to shareLongWeibo.
     */
    static final String SHARE_PLATORM = "weibo";

    @Bind(android.R.id.edit)
    EditText mEditView;
    @Bind(R.id.attachment_box)
    View mAttachmentBox;
    @Bind(R.id.attachment_title)
    TextView mAttachmentTitle;
    @Bind(R.id.attachment_url)
    TextView mAttachmentUrl;

    /**
     * Non-null only while a send is in progress; showProgressDialog checks it, so at most one
     * dialog is shown at a time.
     */
    private ProgressDialogFragment mProgressDialog;

    private Post mPost;
    private String mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_weibo_edit);
        hideProgressIndicator();
        ButterKnife.bind(this);
        setActionBar();

        Intent intent = getIntent();
        mText = intent.getStringExtra(Intent.EXTRA_TEXT);
        mPost = (Post) intent.getParcelableExtra(AppIntents.EXTRA_DATA);
        // Without a Post there is nothing to share, so the activity finishes. finish does not
        // return early, so the else branch is what keeps the rest of onCreate from using a null
        // mPost.
        if (mPost == null) {
            finish();
        } else {
            if (!TextUtils.isEmpty(mText)) {
                mEditView.setText(mText);
            }
            mAttachmentTitle.setText(mPost.title);
            mAttachmentUrl.setText(mPost.url);
            mEditView.addTextChangedListener(new TextChangeListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    // mText follows the edit box, so buildText sees the latest typed text.
                    mText = s.toString();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    private void setActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(R.string.share_target_weibo);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.create("", getString(R.string.dialog_progress_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show(getSupportFragmentManager());
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // dismissAllowingStateLoss lets this run from onDestroy after state is saved; clearing
            // the field lets the next send create a new dialog.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_send, 0, getString(R.string.send))
                .setIcon(getThemeValues().abIconSendResId)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            doSend();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Puts the user's text and " //" before the formatted share text: typing "nice" gives "nice
     * //" followed by the share text, while empty text gives the share text alone. A null post
     * title is passed as an empty string.
     */
    private String buildText() {
        Post post = mPost;
        final StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotEmpty(mText)) {
            builder.append(mText);
            builder.append(" //");
        }
        String shareText = ShareHelper.getFormatShareText(getApp(),
                post.title == null ? "" : post.title, "", post.url);
        builder.append(shareText);
        return builder.toString();
    }

    private void doSend() {
        final Callable<ShareLongWeiboResult> callable = new Callable<ShareLongWeiboResult>() {
            @Override
            public ShareLongWeiboResult call() throws Exception {
                // buildText and the token read run inside call, so they use mText and the stored
                // token as they are when the task runs.
                return getApp().getDataController().shareLongWeibo(mPost.id, SHARE_PLATORM,
                        AccessTokenKeeper.readAccessToken().getToken(), buildText());
            }
        };
        final TaskCallback<ShareLongWeiboResult> callback = new SimpleTaskCallback<ShareLongWeiboResult>() {
            @Override
            public void onTaskSuccess(ShareLongWeiboResult result, Bundle extras) {
                dismissProgressDialog();
                // Success logs an event, hides the keyboard and finishes. An invalid token clears
                // the stored token and finishes. A null result, or any other outcome, falls
                // through to the failure toast and still finishes.
                if (result != null) {
                    if (result.isShareSuccessfully()) {
                        StatUtils.onEvent(getApp(), StatUtils.EVENT_SHARE_TO_WEIBO_OK);
                        AndroidUtils.showToast(getApp(), R.string.msg_share_result_ok);
                        AndroidUtils.hideSoftKeyboard(getApp(), mEditView);
                        finish();
                        return;
                    } else if (result.isAccessTokenInvalid()) {
                        AccessTokenKeeper.clear();
                        AndroidUtils.showToast(getApp(), R.string.weibo_auth_fail);
                        finish();
                        return;
                    }
                }
                AndroidUtils.showToast(getApp(), R.string.msg_share_result_failed);
                finish();
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                dismissProgressDialog();
                if (e instanceof ApiException) {
                    ApiException ae = (ApiException) e;
                    // A 401 clears the stored token and goes back without a toast. Any other
                    // failure shows the failure toast and leaves the activity open with the text
                    // intact.
                    if (ae.status == 401) {
                        AccessTokenKeeper.clear();
                        onBackPressed();
                        return;
                    }
                }
                AndroidUtils.showToast(getApp(), R.string.msg_share_result_failed);
            }
        };
        showProgressDialog();
        getApp().getTaskController().add(callable, callback, this);
    }

}
