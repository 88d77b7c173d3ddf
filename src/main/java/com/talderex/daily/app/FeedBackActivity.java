/*
 * Lets the user type feedback and send it from an action-bar item. A text watcher copies the field
 * into mText, and the send item posts that text through the app's task controller while a progress
 * dialog that cannot be cancelled is shown. The task callback closes the dialog. It then either
 * confirms and finishes the activity or passes the error to ErrorHandler, which leaves the typed
 * text in place for another try.
 */
package com.talderex.daily.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.view.TextChangeListener;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.ui.dialog.v4.ProgressDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class FeedBackActivity extends BaseSwipeBackActivity {
    private static String TAG = FeedBackActivity.class.getSimpleName();
    @Bind(android.R.id.edit)
    EditText mEditView;
    private ProgressDialogFragment mProgressDialog;
    /**
     * Latest field contents, kept up to date by the watcher set up in onCreate; it stays null
     * until the first edit, and clearing the field leaves an empty string here.
     */
    private String mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        hideProgressIndicator();
        // Must run after setContentView, since binding looks the edit field up in the inflated
        // layout; mEditView is null before this call.
        ButterKnife.bind(this);
        setActionBar();
        mEditView.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mText = s.toString();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing if the activity goes away before the post
        // finishes.
        dismissProgressDialog();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    private void setActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.feedback_title);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void showProgressDialog() {
        // The null check stops a second send tap from stacking another dialog;
        // dismissProgressDialog resets the field, so the next post creates a fresh one.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.create
                    ("", getString(R.string.dialog_progress_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show(getSupportFragmentManager());
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // Allows the dialog to be dismissed even after the instance state has been saved, as
            // can happen when the result arrives while the activity is in the background.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_send, 0, getString(R.string.feedback_post))
                .setIcon(getThemeValues().abIconSendResId)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            doPostFeedBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doPostFeedBack() {
        // Example: after typing "hello", mText is "hello" and the post goes ahead; otherwise the
        // input hint toast is shown instead of posting.
        if (StringUtils.isNotEmpty(mText)) {
            TaskCallback<Boolean> callback = new SimpleTaskCallback<Boolean>() {
                @Override
                public void onTaskSuccess(Boolean result, Bundle args) {
                    dismissProgressDialog();
                    AndroidUtils.showToast(getApp(), R.string.msg_feedback_post_success);
                    AndroidUtils.hideSoftKeyboard(getApp(), mEditView);
                    finish();
                }

                @Override
                public void onTaskFailure(Throwable throwable, Bundle args) {
                    dismissProgressDialog();
                    ErrorHandler.handleException(getApp(), throwable);
                }
            };
            showProgressDialog();
            getApp().getTaskController().doPostFeedBack(mText, callback, this);
        } else {
            AndroidUtils.showToast(getApp(), R.string.feedback_input_hint);
        }
    }
}
