/*
 * Drives the profile-editing actions a host Fragment offers: renaming the user, replacing the
 * avatar and logging out. It uses the host's activity and fragment manager to show its dialogs.
 * Each action shows a dialog, starts a task on the app's task controller with this object as tag,
 * and shows one shared progress dialog that the task callback dismisses. A successful rename or
 * avatar upload stores the returned User in the account controller and posts a UserUpdateEvent on
 * the default bus. The host must forward onActivityResult for the avatar flow, and must call
 * onDestroy, which dismisses every dialog and cancels this object's tasks.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.talderex.api.model.User;
import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountController;
import com.talderex.daily.common.event.UserUpdateEvent;
import com.talderex.daily.util.CameraUtils;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.view.TextChangeListener;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.ui.dialog.v4.AlertDialogFragment;
import com.mcxiaoke.next.ui.dialog.v4.ProgressDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.io.File;

public final class UserProfileModifier {
    private static final String TAG = UserProfileModifier.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int REQUEST_CODE_CAMERA = 10;
    private static final int REQUEST_CODE_GALLERY = 11;

    /**
     * Host fragment: its activity inflates the dialogs, its fragment manager shows them, and it is
     * the target for camera, gallery and crop results.
     */
    private Fragment mFragment;
    private boolean mHasCamera;
    /**
     * Each dialog field is non-null only while its dialog is showing: the show methods return
     * early when it is set, and the dismiss listeners and dismiss helpers set it back to null.
     */
    private ProgressDialogFragment mProgressDialog;
    private AlertDialogFragment mAvatarDialog;
    /**
     * Pending image location for the avatar flow: first the camera output or gallery crop
     * destination, then the crop destination after a camera shot; onImagePicked sets it back to
     * null whenever it runs.
     */
    private Uri mImageUri;
    /**
     * Latest text typed in the rename dialog; reset to null each time the dialog opens, so
     * pressing OK without typing counts as empty.
     */
    private String mNewName;
    private DialogFragment mUserNameDialog;
    private AlertDialogFragment mLogoutDialog;

    public UserProfileModifier(Fragment fragment) {
        mFragment = fragment;
        mHasCamera = getApp().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private MainApp getApp() {
        return MainApp.get();
    }


    /**
     * The dismiss helpers use dismissAllowingStateLoss, so teardown works even after the host
     * saved its state; cancelAll(this) cancels the tasks started here with this object as tag.
     */
    public void onDestroy() {
        dismissProgressDialog();
        dismissUserNameDialog();
        dismissAvatarDialog();
        dismissLogoutDialog();
        getApp().getTaskController().cancelAll(this);
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // UserName
    //
    // ////////////////////////////////////////////////////////////////////////

    public void doUpdateUserName(String newName) {
        // On success the toast is shown even when the result is null; only a non-null User is
        // stored in the account and broadcast.
        TaskCallback<User> callback = new SimpleTaskCallback<User>() {
            @Override
            public void onTaskSuccess(User user, Bundle extra) {
                super.onTaskSuccess(user, extra);
                dismissProgressDialog();
                AndroidUtils.showToast(getApp(),
                        getApp().getString(R.string.update_username_successful));
                if (user != null) {
                    AccountController ac = getApp().getAccountController();
                    ac.updateUser(user);
                    Bus.getDefault().post(new UserUpdateEvent(user));
                }
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extra) {
                super.onTaskFailure(ex, extra);
                dismissProgressDialog();
                ErrorHandler.handleException(getApp(), ex);
            }
        };
        // The progress dialog is shared: if another task already shows one, this call reuses it,
        // and whichever callback runs first closes it.
        getApp().getTaskController().doUpdateUserName(newName, callback, this);
        showProgressDialog(R.string.update_username_dialog_title);
    }


    // ////////////////////////////////////////////////////////////////////////
    //
    // Logout
    //
    // ////////////////////////////////////////////////////////////////////////

    public void showLogoutDialog() {
        // Prevents a second logout dialog while one is showing.
        if (mLogoutDialog != null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
                mFragment.getActivity()).setTitle(R.string.account_logout_dialog_title)
                .setMessage(R.string.account_logout_dialog_message);
        builder.setNegativeButton(R.string.account_logout_btn_negative, null);
        builder.setPositiveButton(R.string.account_logout_btn_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog is closed before doLogout shows its progress dialog.
                        dismissLogoutDialog();
                        doLogout();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLogoutDialog = null;
            }
        });
        mLogoutDialog = builder.create();
        mLogoutDialog.show(mFragment.getFragmentManager(), "logout");
    }

    private void dismissUserNameDialog() {
        if (mUserNameDialog != null) {
            mUserNameDialog.dismissAllowingStateLoss();
            mUserNameDialog = null;
        }
    }

    public void showUserNameDialog() {
        // Renaming is offered only to a logged-in user; otherwise the call does nothing.
        if (!getApp().isLogin()) {
            return;
        }
        if (mUserNameDialog != null) {
            return;
        }
        mNewName = null;
        // Captured when the dialog opens, so the OK check compares against the name as it was at
        // that moment.
        final String activeName = getApp().getActiveName();
        final View view = LayoutInflater.from(mFragment.getActivity()).inflate(
                R.layout.dialog_user_name, null);
        final EditText etNewName = (EditText) view.findViewById(R.id.new_name);
        etNewName.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNewName = s.toString();
            }
        });
        final AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(mFragment.getActivity());
        builder.setTitle(R.string.update_username_dialog_title);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Three outcomes: empty text shows a toast and starts nothing; a changed name
                // hides the keyboard, closes the dialog and starts the update; a name equal to
                // activeName starts no request. For example, activeName "amy" with "amy" typed
                // sends nothing.
                final String newName = mNewName;
                if (TextUtils.isEmpty(newName)) {
                    AndroidUtils.showToast(getApp(),
                            getApp().getString(R.string.update_username_not_empty));
                } else if (!StringUtils.nullSafeEquals(activeName, newName)) {
                    AndroidUtils.hideSoftKeyboard(mFragment.getActivity(), etNewName);
                    dismissUserNameDialog();
                    doUpdateUserName(newName);
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mUserNameDialog = null;
            }
        });
        mUserNameDialog = builder.create();
        mUserNameDialog.show(mFragment.getFragmentManager(), "userName");
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Avatar
    //
    // ////////////////////////////////////////////////////////////////////////

    public void showAvatarDialog() {
        // Prevents a second avatar chooser while one is showing.
        if (mAvatarDialog != null) {
            return;
        }
        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(mFragment.getActivity());
        builder.setTitle(R.string.update_avatar_choose_title);
        builder.setItems(R.array.choose_image, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 of R.array.choose_image takes a photo and index 1 picks from the
                // gallery; any other index does nothing.
                switch (i) {
                    case 0:
                        // The camera output URI is remembered so that onCameraPicked can find the
                        // photo when the result arrives.
                        mImageUri = doCameraPick();
                        break;
                    case 1:
                        doGalleryPick();
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAvatarDialog = null;
            }
        });
        mAvatarDialog = builder.create();
        mAvatarDialog.show(mFragment.getFragmentManager(), "change favicon");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which leaves mImageUri as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // camera
                case 101:
                    onCameraPicked();
                    break;
                // gallery
                case 102:
                    onGalleryPicked(data != null ? data.getData() : null);
                    break;
                // crop
                case 103:
                    onImagePicked(mImageUri);
                    break;
            }
        }
    }

    private void onCameraPicked() {
        // With no remembered camera URI, the result is dropped.
        if (mImageUri != null) {
            final Uri src = mImageUri;
            // The photo becomes the crop source and a fresh temp file becomes the crop
            // destination. mImageUri switches to the destination, so the crop result uploads the
            // cropped file.
            final Uri dest = Uri.fromFile(ImageUtils.createTempImageFile(getApp()));
            mImageUri = dest;
            try {
                CameraUtils.showCropForResult(mFragment, src, dest);
            } catch (Exception e) {
                // If the crop screen cannot be launched, the uncropped photo is uploaded directly;
                // onImagePicked then clears mImageUri, which still points at dest.
                onImagePicked(src);
            }
        }
    }

    private void onGalleryPicked(Uri data) {
        // A null URI means the crop wrote to mImageUri, which onImagePicked falls back to.
        onImagePicked(data);
    }

    private void onImagePicked(Uri imageFile) {
        // An explicit URI wins, and null falls back to the pending mImageUri. The field is cleared
        // before uploading so that a later result cannot reuse a stale path. Nothing is uploaded
        // when both are null.
        if (imageFile == null) {
            imageFile = mImageUri;
        }
        mImageUri = null;
        if (imageFile != null) {
            doUpdateAvatar(imageFile);
        }
    }

    /**
     * Uses the same callback shape as the rename flow, except that a failure shows a fixed toast
     * instead of passing the exception to ErrorHandler.
     */
    public void doUpdateAvatar(final Uri avatar) {
        TaskCallback<User> callback = new SimpleTaskCallback<User>() {
            @Override
            public void onTaskSuccess(User user, Bundle extra) {
                super.onTaskSuccess(user, extra);
                dismissProgressDialog();
                AndroidUtils.showToast(getApp(), R.string.update_avatar_successful);
                if (user != null) {
                    AccountController ac = getApp().getAccountController();
                    ac.updateUser(user);
                    Bus.getDefault().post(new UserUpdateEvent(user));
                }
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extra) {
                super.onTaskFailure(ex, extra);
                dismissProgressDialog();
                AndroidUtils.showToast(getApp(), R.string.update_avatar_failed);
            }
        };
        getApp().getTaskController().doUpdateUserAvatar(avatar, callback, this);
        showProgressDialog(R.string.update_avatar_progress_title);
    }

    private void dismissAvatarDialog() {
        if (mAvatarDialog != null) {
            mAvatarDialog.dismissAllowingStateLoss();
            mAvatarDialog = null;
        }
    }

    /**
     * dismissAllowingStateLoss lets task callbacks close the dialog even after the host has saved
     * its state, where a plain dismiss would throw.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * At most one progress dialog exists; a second request while it is showing keeps the first
     * title.
     */
    private void showProgressDialog(int resId) {
        if (mProgressDialog != null) {
            return;
        }
        LogUtils.v(TAG, "showProgressDialog()");
        mProgressDialog = ProgressDialogFragment
                .create(getApp().getString(resId),
                        getApp().getString(R.string.dialog_progress_text), false);
        mProgressDialog.show(mFragment.getFragmentManager(), "progress");
    }

    private void dismissLogoutDialog() {
        if (mLogoutDialog != null) {
            mLogoutDialog.dismissAllowingStateLoss();
            mLogoutDialog = null;
        }
    }

    /**
     * Both success and failure log out locally, so the user is signed out on this device even when
     * the server call fails.
     */
    private void doLogout() {
        TaskCallback<Boolean> callback = new SimpleTaskCallback<Boolean>() {
            @Override
            public void onTaskSuccess(Boolean aBoolean, Bundle extra) {
                dismissProgressDialog();
                getApp().getAccountController().logout();
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extra) {
                dismissProgressDialog();
                getApp().getAccountController().logout();
            }
        };
        getApp().getTaskController().doLogout(callback, this);
        showProgressDialog(R.string.account_logout_dialog_title);
    }

    private Uri doCameraPick() {
        // The camera writes to a media file created here. The URI is returned rather than stored,
        // and showAvatarDialog's listener assigns it to mImageUri.
        File tempFile = ImageUtils.createMediaFile();
        Uri tempUri = Uri.fromFile(tempFile);
        CameraUtils.showCameraForResult(mFragment, tempUri);
        return tempUri;
    }

    private void doGalleryPick() {
        // For the gallery, mImageUri is set up front as the crop output; onImagePicked falls back
        // to it when the result carries no data URI.
        mImageUri = Uri.fromFile(ImageUtils.createTempImageFile(getApp()));
        CameraUtils.showGalleryWithCropForResult(mFragment, mImageUri);
    }
}
