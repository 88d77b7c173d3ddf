/*
 * Signs a user in, either with a typed user name and password or with a login code carried in an
 * activation URI, and closes when a login or logout AccountEvent arrives on the bus. Text watchers
 * mirror the two input fields into mUserName and mPassword, which checkLogin validates before
 * doLogin hands them to the application's task controller. A URI from the launching intent, from a
 * new intent or from a registration result goes through handleRegisterIntent to doLoginWithCode
 * instead. Both paths show a non-cancelable progress dialog, and on success they call
 * onLoginSuccess, which sets the activity result, stores the user name and adds the account.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.AccountEvent;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.PatternUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.TextChangeListener;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.ui.dialog.ProgressDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getName();
    private static final boolean DEBUG = false;

    /**
     * Bundle keys for the user name and password text kept across recreation.
     */
    private static final String STATE_USERNAME = "STATE_USERNAME";
    private static final String STATE_PASSWORD = "STATE_PASSWORD";

    /**
     * Assigned by ButterKnife.bind in onCreate; they are not private because the generated binder
     * assigns them directly.
     */
    @Bind(R.id.edit_username)
    EditText mUserId;
    @Bind(R.id.edit_password)
    EditText mPasswordEdit;
    @Bind(R.id.btn_login)
    Button mLoginButton;
    @Bind(R.id.btn_signup)
    Button mRegisterText;
    @Bind(R.id.btn_reset_password)
    Button mResetPassword;
    @Bind(R.id.scroll)
    ScrollView mScrollView;

    /**
     * Mirror the current text of the two input fields; the text watchers update them, so they also
     * follow text set programmatically in onCreate.
     */
    private String mUserName;
    private String mPassword;

    private boolean mWaitResult;
    /**
     * Set when a registration result starts a code login from onActivityResult, so that the
     * progress dialog is shown later in onPostResume.
     */
    private boolean mPendingShowDialog;

    private Context mContext;

    /**
     * The progress dialog while a login runs; it is null when none is showing, which keeps
     * showDialog from opening a second one.
     */
    private ProgressDialogFragment mDialog;

    private MainApp getApp() {
        return (MainApp) getApplication();
    }

    /**
     * Receives account events from the bus registered in onCreate; LOGIN and LOGOUT both close
     * this screen, and other types are ignored.
     */
    @BusReceiver
    public void onEventMainThread(AccountEvent event) {
        AccountEvent.Type type = event.getType();
        AccountInfo info = event.getAccountInfo();
        if (AccountEvent.Type.LOGIN.equals(type)) {
            onAccountLogin(info);
        } else if (AccountEvent.Type.LOGOUT.equals(type)) {
            onAccountLogout(info);
        }
    }

    /**
     * The only place this screen finishes after a login; onLoginSuccess sets the result but leaves
     * the closing to this event.
     */
    protected void onAccountLogin(AccountInfo newAccount) {
        finish();
    }

    protected void onAccountLogout(AccountInfo oldAccount) {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mWaitResult = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
        mContext = this;
        setContentView(R.layout.act_login);
        ButterKnife.bind(this);

        mLoginButton.setOnClickListener(this);
        mRegisterText.setOnClickListener(this);
        mResetPassword.setOnClickListener(this);

        // The watchers are attached before the text is restored below, so those setText calls also
        // fill mUserName and mPassword.
        mUserId.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mUserName = s.toString();
            }
        });

        mPasswordEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mPassword = s.toString();
            }
        });

        // Lets the keyboard's done or send action, or the Enter key, submit the form from the
        // password field.
        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return checkConfirm(actionId, event);
            }
        });

        // Asks for initial focus on the scroll view rather than on an input field.
        mScrollView.requestFocus();

        // After recreation both fields come back from the bundle; on a fresh start only the user
        // name is pre-filled, with the last value saved by onLoginSuccess.
        if (savedInstanceState != null) {
            final String userName = savedInstanceState.getString(STATE_USERNAME);
            final String password = savedInstanceState.getString(STATE_PASSWORD);
            mUserId.setText(userName);
            mPasswordEdit.setText(password);
        } else {
            final PreferenceController pc = getApp().getPreferenceController();
            final String savedAccountField = pc.getLastAccountField();
            mUserId.setText(savedAccountField);
        }

        // An activation URI in the launching intent starts a code login immediately, with the
        // dialog shown.
        Uri uri = intent.getData();
        if (uri != null) {
            handleRegisterIntent(intent, true);
        }
        // Registered last; it is unregistered in onDestroy.
        Bus.getDefault().register(this);
    }

    /**
     * A new intent delivered to the existing screen, such as a second activation link, is handled
     * as in onCreate; an intent without a matching URI does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleRegisterIntent(intent, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_USERNAME, mUserName);
        outState.putString(STATE_PASSWORD, mPassword);
    }

    /**
     * The result of registration comes back through onActivityResult under
     * Constants.REQUEST_REGISTER; reset password is opened without any result handling here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                checkLogin();
                break;
            case R.id.btn_signup:
                StatUtils.onEvent(this, StatUtils.EVENT_REGISTER);
                UIUtils.showRegisterForResult(this);
                break;
            case R.id.btn_reset_password:
                StatUtils.onEvent(this, StatUtils.EVENT_RESET_PASSWORD);
                UIUtils.showResetPassword(this);
                break;
        }
    }

    private void checkButton() {
        boolean e1 = StringUtils.isEmpty(mUserName);
        boolean e2 = StringUtils.isEmpty(mPassword);
        if (e1 || e2) {
            disableButton();
        } else {
            enableButton();
        }
    }

    private void enableButton() {
        mLoginButton.setEnabled(true);
    }

    private void disableButton() {
        mLoginButton.setEnabled(false);
    }


    /**
     * A submit is either IME_ACTION_DONE or IME_ACTION_SEND, or a hardware Enter key-down. The
     * key-up of the same press does not match, so one press submits once. Returning true consumes
     * the action; false leaves it to the default handling.
     */
    private boolean checkConfirm(int actionId, KeyEvent event) {
        final boolean actionConfirm = actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEND;
        final boolean enterPressed = event != null
                && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_DOWN == event.getAction();

        if (actionConfirm || enterPressed) {
            checkLogin();
            return true;
        }
        return false;
    }

    /**
     * Validates in order and stops at the first problem with a toast: an empty trimmed user name,
     * then a name containing '@' that fails the email pattern ("bob@" is checked and rejected,
     * "bob" skips the check), then an empty password. The password is passed exactly as typed,
     * without trimming.
     */
    private void checkLogin() {
        final String userName = StringUtils.trim(mUserName);
        final String password = mPassword;
        if (StringUtils.isEmpty(userName)) {
            AndroidUtils.showToast(this, R.string.error_username_empty);
        } else if (userName.contains("@") && !PatternUtils.isValidEmail(userName)) {
            AndroidUtils.showToast(this, R.string.error_email_format);
        } else if (StringUtils.isEmpty(password)) {
            AndroidUtils.showToast(this, R.string.error_password_empty);
        } else {
            // The keyboard is hidden before the progress dialog covers the form.
            AndroidUtils.hideSoftKeyboard(this, mPasswordEdit);
            doLogin(userName, password);
        }
    }

    /**
     * Starts the password login and passes this activity to the task controller, the same object
     * later given to cancelAll(this) in onDestroy. Both callbacks dismiss the dialog first; a
     * failure goes to ErrorHandler and a success goes to onLoginSuccess.
     */
    private void doLogin(String userName, String password) {
        TaskCallback<AccountInfo> callback = new SimpleTaskCallback<AccountInfo>() {
            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                dismissDialog();
                ErrorHandler.handleException(getApp(), e);
            }

            @Override
            public void onTaskSuccess(AccountInfo account, Bundle extras) {
                dismissDialog();
                onLoginSuccess(account);
            }
        };
        getApp().getTaskController().doLogin(userName, password, callback, this);
        // The dialog opens after the task is queued; showDialog does nothing if a dialog is
        // already open.
        showDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a dialog that onActivityResult deferred; by this point the activity has resumed and
     * the fragment manager accepts the dialog's transaction.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mPendingShowDialog) {
            mPendingShowDialog = false;
            showDialog();
        }
    }

    /**
     * Only an OK registration result that carries a data URI goes on; anything else returns early.
     * The dialog is flagged for onPostResume rather than shown here, because this callback runs
     * before the activity resumes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        if (resultCode != RESULT_OK || requestCode != Constants.REQUEST_REGISTER) {
            return;
        }
        if (handleRegisterIntent(intent, false)) {
            mPendingShowDialog = true;
        }
    }

    /**
     * Stops event delivery, drops any open dialog and cancels the tasks that doLogin and
     * doLoginWithCode started with this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getDefault().unregister(this);
        dismissDialog();
        getApp().getTaskController().cancelAll(this);
    }

    /**
     * Returns true only when the URI has the expected scheme, the host "activated" and a non-empty
     * login-code query parameter; in that case the code login has already started. The showDialog
     * flag decides whether the dialog opens right away.
     */
    private boolean handleRegisterIntent(Intent intent, boolean showDialog) {
        boolean ret = false;
        final Uri uri = intent.getData();
        if (uri != null
                && "doubandaily".equals(uri.getScheme())
                && "activated".equals(uri.getHost())) {
            String loginCode = uri.getQueryParameter(Constants.REGISTER_LOGIN_CODE);
            if (!StringUtils.isEmpty(loginCode)) {
                doLoginWithCode(uri.getQueryParameter(Constants.REGISTER_LOGIN_CODE), showDialog);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Unlike doLogin, this shows the dialog before starting the task, and a null account on
     * success only dismisses the dialog.
     */
    private void doLoginWithCode(String loginCode, boolean showDialog) {
        final TaskCallback<AccountInfo> callback = new SimpleTaskCallback<AccountInfo>() {
            @Override
            public void onTaskSuccess(AccountInfo accountInfo, Bundle extras) {
                dismissDialog();
                if (accountInfo != null) {
                    onLoginSuccess(accountInfo);
                }
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                dismissDialog();
                ErrorHandler.handleException(LoginActivity.this, e);
            }
        };
        if(showDialog) {
            showDialog();
        }
        getApp().getTaskController().doLoginWithCode(loginCode, callback, this);
    }

    /**
     * Uses dismissAllowingStateLoss because task callbacks can arrive after the activity has saved
     * its state. Clearing the field lets the next showDialog create a fresh dialog.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
            mDialog = null;
        }
    }

    /**
     * The dialog is non-cancelable, so only dismissDialog removes it while a login is running.
     */
    private void showDialog() {
        if (mDialog == null) {
            mDialog = ProgressDialogFragment.create("",
                    getString(R.string.login_progress_message));
            mDialog.setCancelable(false);
            mDialog.show(getFragmentManager());
        }
    }

    /**
     * Returns the account to the caller as the activity result, records the login statistic, keeps
     * the typed user name for the next launch's pre-fill and adds the account.
     */
    private void onLoginSuccess(final AccountInfo account) {
        Intent data = new Intent();
        data.putExtra(AppIntents.EXTRA_DATA, account);
        setResult(RESULT_OK, data);

        StatUtils.onLogin(this, account.getId());

        getApp().getPreferenceController().saveLastAccountField(mUserName);
        getApp().getAccountController().addAccount(account, true);
    }

    protected String getPageName() {
        return TAG;
    }
}
