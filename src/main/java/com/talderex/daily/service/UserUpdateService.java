/*
 * updateUser only queues an intent. onHandleIntentSafe then runs on the service's worker thread:
 * it checks the active account and the preference gate, and loads the user by the account's id. It
 * then stores the user, records the update time and posts the event.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.api.model.User;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.common.event.UserUpdateEvent;
import com.talderex.daily.controller.PreferenceController;
import com.mcxiaoke.next.utils.LogUtils;

/**
 * Fetches the signed-in user again, at most once a day, stores it in the active account and
 * posts a UserUpdateEvent. Does nothing when nobody is signed in.
 */
public class UserUpdateService extends BaseIntentService {

    private static final String TAG = UserUpdateService.class.getSimpleName();

    public UserUpdateService() {
        super(TAG);
    }

    public static void updateUser(Context context) {
        context.startService(new Intent(context, UserUpdateService.class));
    }

    @Override
    protected void onHandleIntentSafe(Intent intent) {
        final PreferenceController pc = getApp().getPreferenceController();
        final AccountInfo account = getApp().getActiveAccount();
        if (account == null || !pc.isNeedAccountUserUpdate()) {
            return;
        }
        try {
            User user = getApp().getDataController().getUser(String.valueOf(account.getId()));
            if (user != null) {
                getApp().getAccountController().updateUser(user);
                // The time is saved only after a non-null user was stored, so an empty result lets
                // the next start try again.
                pc.saveLastAccountUserUpdate();
                postEvent(new UserUpdateEvent(user));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateUser() error: " + e);
        }
    }
}
