/*
 * Preference screen for account actions: logging out, renaming the user and changing the avatar.
 * onCreate inflates the preferences from XML and attaches click and change listeners; each action
 * shows a dialog, submits background work to the app's task controller with this fragment as
 * owner, and the callbacks dismiss the progress dialog and, on success, hand the returned User to
 * the AccountController and post a UserUpdateEvent on the EventBus. One progress dialog field is
 * shared by all three flows, so at most one progress dialog shows at a time. onDestroy dismisses
 * every dialog and cancels the work owned by this fragment so no callback runs against a destroyed
 * fragment.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountController;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.UserUpdateEvent;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.api.model.User;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.ui.dialog.AlertDialogFragment;
import com.mcxiaoke.next.ui.dialog.ProgressDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * - 账户设置
 * - 注销账户
 * - 切换用户名
 * - 更改用户头像
 */
public class AccountSettingsFragment extends PreferenceFragment {
    private static final String TAG = AccountSettingsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The request codes tell onActivityResult whether a result came from the camera or from the
     * gallery picker.
     */
    private static final int REQUEST_CODE_CAMERA = 10;
    private static final int REQUEST_CODE_GALLERY = 11;

    /**
     * Shared by the rename, avatar and logout flows; non-null exactly while a progress dialog is
     * showing, and each show method does nothing if one already exists.
     */
    private ProgressDialogFragment mProgressDialog;
    /**
     * Null whenever the dialog is not showing; it is cleared by its dismiss listener or by
     * dismissLogoutDialog, and this keeps repeated clicks from stacking dialogs.
     */
    private AlertDialogFragment mAccountLogoutDialog;
    private AlertDialogFragment mUpdateUserAvatarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before setAccountPreference, because it looks them up
        // by key and would get null otherwise.
        addPreferencesFromResource(R.xml.account_settings);
        setAccountPreference();

    }

    private MainApp getApp() {
        return MainApp.get();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    @Override
    public void onDestroy() {
        // Dismissals allow state loss because onDestroy can run after the instance state is saved;
        // the three progress dismiss calls all clear the same field, so only the first one that
        // finds a dialog does anything.
        dismissUpdateUserAvatarDialog();
        dismissLogoutDialog();
        dismissLogoutProgressDialog();
        dismissUpdateUserAvatarProgressDialog();
        dismissUpdateUsernameProgressDialog();
        // Drops the tasks added with this fragment as owner, so their callbacks don't touch
        // dialogs or the activity afterwards.
        getApp().getTaskController().cancelAll(this);
        super.onDestroy();
    }

    private void setAccountPreference() {
        final Preference account = findPreference(getString(R.string.sp_account_switch_key));
        account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLogoutDialog();
                return true;
            }
        });

        final EditTextPreference updateUsername = (EditTextPreference) findPreference(getString(R.string.sp_account_update_username));
        // Prefills the edit box with the current active name so the user edits from it.
        final String name = getApp().getActiveName();
        updateUsername.setText(name);
        updateUsername.setSelectable(true);
        // Returning false rejects the typed value and keeps the old text; returning true stores it
        // before the server call finishes.
        updateUsername.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue == null) {
                    AndroidUtils.showToast(getActivity(), getString(R.string.account_update_username_fail_null));
                    return false;
                }
                final String newUsername = (String) newValue;
                if (TextUtils.isEmpty(newUsername)) {
                    AndroidUtils.showToast(getActivity(), getString(R.string.account_update_username_fail_null));
                    return false;
                }

                // An unchanged name is rejected quietly with no request and no toast.
                if (newUsername.equals(getApp().getActiveName())) {
                    return false;
                }

                showUpdateUsernameProgressDialog();
                // Runs on the task controller's worker; newUsername is captured final so the
                // background call uses the value typed at this moment.
                Callable<User> callable = new Callable<User>() {
                    @Override
                    public User call() throws Exception {
                        return getApp().getDataController().updateUserName(newUsername);
                    }
                };
                final TaskCallback<User> callback = new SimpleTaskCallback<User>() {
                    @Override
                    public void onTaskSuccess(User user, Bundle extras) {
                        super.onTaskSuccess(user, extras);
                        dismissUpdateUsernameProgressDialog();
                        AndroidUtils.showToast(getActivity(), getString(R.string.account_update_username_success));
                        // A null user from the server still shows the success toast but leaves the
                        // account and subscribers untouched.
                        if (user != null) {
                            final AccountController ac = getApp().getAccountController();
                            ac.updateUser(user);
                            EventBus.getDefault().post(new UserUpdateEvent(user));
                        }
                    }

                    @Override
                    public void onTaskFailure(Throwable e, Bundle extras) {
                        super.onTaskFailure(e, extras);
                        dismissUpdateUsernameProgressDialog();
                        // The listener already accepted and stored the new text, so on failure the
                        // field is reset to the active name.
                        updateUsername.setText(getApp().getActiveName());
                        ErrorHandler.handleException(getApp(), e);
                    }
                };
                getApp().getTaskController().add(callable, callback, this);
                return true;
            }
        });

        Preference updateUserAvatar = findPreference(getString(R.string.sp_account_update_user_avatar));
        updateUserAvatar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showUpdateUserAvatarDialog();
                return true;
            }
        });
    }


    private void showLogoutDialog() {
        if (mAccountLogoutDialog == null) {
            AlertDialogFragment.Builder builder =
                    new AlertDialogFragment.Builder(getActivity())
                            .setTitle(R.string.account_logout_dialog_title)
                            .setMessage(R.string.account_logout_dialog_message);
            builder.setNegativeButton(R.string.account_logout_btn_negative, null);
            // Dismisses the confirmation first, then starts the logout task and shows its progress
            // dialog.
            builder.setPositiveButton(R.string.account_logout_btn_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissLogoutDialog();
                    doLogout();
                    showLogoutProgressDialog();
                }
            });
            // Clearing the field on dismiss lets the next click build a fresh dialog.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAccountLogoutDialog = null;
                }
            });
            mAccountLogoutDialog = builder.create();
            mAccountLogoutDialog.show(getFragmentManager(), "logout");
        }
    }

    private void showUpdateUserAvatarDialog() {
        if (mUpdateUserAvatarDialog == null) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setWindowNoTitle(true);
            builder.setTitle(R.string.account_choose_favicon_title);
            builder.setItems(R.array.choose_image, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        // The index follows the order of the items in R.array.choose_image: 0
                        // opens the camera and 1 opens the gallery, so the array order must match
                        // these cases.
                        switch (which) {
                            case 0: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes the photo to this fixed file; onActivityResult
                                // reads the same path back rather than the returned intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getExternalStorageNameForFavicon()));
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, REQUEST_CODE_GALLERY);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // failures to start the picker are ignored
                    }
                }
            });
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(true);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mUpdateUserAvatarDialog = null;
                }
            });
            mUpdateUserAvatarDialog = builder.create();
            mUpdateUserAvatarDialog.show(getFragmentManager(), "change favicon");
        }
    }

    /**
     * A fixed file name means each capture replaces the previous one.
     */
    private File getExternalStorageNameForFavicon() {
        final String imageFileName = "IMG_douban_daily_user_avatar.jpg";
        return new File(getMediaDoubanDir(), imageFileName);
    }

    /**
     * Builds a folder named by Constants.DOUBAN_MEDIA under the external storage DCIM directory,
     * creating missing directories before returning it.
     */
    public static File getMediaDoubanDir() {
        File directory = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        File douban = new File(directory, Constants.DOUBAN_MEDIA);
        if (!douban.exists()) {
            douban.mkdirs();
        }
        return douban;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing, and neither does any other request code.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = null;
            if (requestCode == REQUEST_CODE_CAMERA) {
                File file = getExternalStorageNameForFavicon();
                // The camera result counts only if the file was actually written at the path
                // passed as EXTRA_OUTPUT.
                if (file.exists()) {
                    imageUri = Uri.fromFile(file);
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                // The gallery picker returns the chosen image's content URI in the intent data.
                imageUri = data.getData();
            }

            // Without a usable URI no upload starts and no progress dialog appears.
            if (imageUri != null) {
                doUpdateUserAvatar(imageUri);
            }
        }

    }

    /**
     * Shows the progress dialog, then hands the URI to the task controller's avatar upload with
     * this fragment as owner; the callback mirrors the rename flow, with a toast, account update
     * and UserUpdateEvent on success.
     */
    private void doUpdateUserAvatar(Uri imageUri) {
        showUpdateUserAvatarProgressDialog();
        TaskCallback<User> callback = new SimpleTaskCallback<User>() {
            @Override
            public void onTaskSuccess(User user, Bundle extras) {
                super.onTaskSuccess(user, extras);
                dismissUpdateUserAvatarProgressDialog();
                AndroidUtils.showToast(getActivity(), R.string.account_update_user_avatar_success);
                if (user != null) {
                    AccountController ac = getApp().getAccountController();
                    ac.updateUser(user);
                    EventBus.getDefault().post(new UserUpdateEvent(user));
                }

            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                super.onTaskFailure(ex, extras);
                dismissUpdateUserAvatarProgressDialog();
                ErrorHandler.handleException(getApp(), ex);
            }
        };
        getApp().getTaskController().doUpdateUserAvatar(imageUri, callback, this);
    }

    private void dismissUpdateUserAvatarDialog() {
        if (mUpdateUserAvatarDialog != null) {
            mUpdateUserAvatarDialog.dismissAllowingStateLoss();
            mUpdateUserAvatarDialog = null;
        }
    }

    /**
     * Does nothing if any progress dialog is already up, including one from renaming or logout.
     */
    private void showUpdateUserAvatarProgressDialog() {
        if (mProgressDialog == null) {
            LogUtils.v(TAG, "showUpdateUserAvatarProgressDialog()");
            mProgressDialog = ProgressDialogFragment
                    .create(getString(R.string.account_update_user_avatar_progress_dialog_title),
                            getString(R.string.account_update_username_progress_dialog_content), false);
            mProgressDialog.show(getFragmentManager(), "progress");
        }
    }

    /**
     * Any of the progress dismiss methods closes whichever progress dialog is showing, because
     * they share mProgressDialog.
     */
    private void dismissUpdateUserAvatarProgressDialog() {
        if (mProgressDialog != null) {
            LogUtils.v(TAG, "dismissUpdateUserAvatarProgressDialog()");
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }


    private void showUpdateUsernameProgressDialog() {
        if (mProgressDialog == null) {
            LogUtils.v(TAG, "showUpdateUserAvatarProgressDialog()");
            mProgressDialog = ProgressDialogFragment
                    .create(getString(R.string.account_update_username_progress_dialog_title),
                            getString(R.string.account_update_username_progress_dialog_content), false);
            mProgressDialog.show(getFragmentManager(), "progress");
        }
    }

    private void dismissUpdateUsernameProgressDialog() {
        if (mProgressDialog != null) {
            LogUtils.v(TAG, "dismissUpdateUserAvatarProgressDialog()");
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    private void dismissLogoutDialog() {
        if (mAccountLogoutDialog != null) {
            mAccountLogoutDialog.dismissAllowingStateLoss();
            mAccountLogoutDialog = null;
        }
    }

    private void showLogoutProgressDialog() {
        if (mProgressDialog == null) {
            LogUtils.v(TAG, "showLogoutProgressDialog()");
            mProgressDialog = ProgressDialogFragment
                    .create(getString(R.string.account_logout_dialog_title),
                            getString(R.string.account_logout_progress_message), false);
            mProgressDialog.show(getFragmentManager(), "progress");
        }
    }

    private void dismissLogoutProgressDialog() {
        if (mProgressDialog != null) {
            LogUtils.v(TAG, "dismissLogoutProgressDialog()");
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * The success and failure callbacks both dismiss the progress dialog and call
     * AccountController.logout(), so the local logout happens whatever the server task returns;
     * the Boolean result is not read.
     */
    private void doLogout() {
        final TaskCallback<Boolean> callback = new SimpleTaskCallback<Boolean>() {

            @Override
            public void onTaskSuccess(Boolean aBoolean, Bundle extras) {
                dismissLogoutProgressDialog();
                getApp().getAccountController().logout();
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                dismissLogoutProgressDialog();
                getApp().getAccountController().logout();
            }
        };
        getApp().getTaskController().doLogout(callback, this);
    }

}
