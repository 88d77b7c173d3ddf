/*
 * Keeps the active user and OAuth token as JSON in two files in the app's internal files
 * directory. Each getter rereads its file and caches the result in a field. Each setter updates
 * the field and then writes the JSON, or deletes the file when given null. getAccount builds an
 * account only from an unexpired token with an access token and a user with an id.
 */
package com.talderex.daily.account;

import android.content.Context;

import com.talderex.api.model.OAuthToken;
import com.talderex.api.model.User;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.utils.IOUtils;

import java.io.File;
import java.io.IOException;

final class AccountStoreHelper {
    public static final String TAG = AccountStoreHelper.class.getSimpleName();

    public static final String FILENAME_ACTIVE_USER = "data_active_user";
    public static final String FILENAME_ACTIVE_SESSION = "data_active_session";

    private Context mContext;
    private File mStoreDir;

    private User mUser;
    private OAuthToken mToken;

    public AccountStoreHelper(Context context) {
        mContext = context;
        mStoreDir = mContext.getFilesDir();
    }

    public AccountInfo getAccount() {
        OAuthToken session = getToken();
        User user = getUser();

        if (session != null && session.accessToken != null
                && !session.isExpired() && user != null && user.id != null) {
            return new AccountInfo(session, user);
        } else {
            return null;
        }
    }

    public User getUser() {
        File file = getFile(FILENAME_ACTIVE_USER);
        // A missing file clears the cached user, but a failed read leaves the previously cached
        // user in place.
        if (file != null && file.exists()) {
            String s = null;
            try {
                s = IOUtils.readString(file, "UTF-8");
            } catch (IOException ignored) {
            }
            if (s != null) {
                mUser = MiscUtils.getGson().fromJson(s, User.class);
            }
        } else {
            mUser = null;
        }
        return mUser;
    }

    public OAuthToken getToken() {
        File file = getFile(FILENAME_ACTIVE_SESSION);
        // Same rule as getUser: no file means null, and an unreadable file returns the last cached
        // token.
        if (file != null && file.exists()) {
            String s = null;
            try {
                s = IOUtils.readString(file, "UTF-8");
            } catch (IOException ignored) {
            }
            if (s != null) {
                mToken = MiscUtils.getGson().fromJson(s, OAuthToken.class);
            }
        } else {
            mToken = null;
        }
        return mToken;
    }

    public void setUser(User user) {
        this.mUser = user;
        syncUser();
    }

    public void setToken(OAuthToken token) {
        this.mToken = token;
        syncSession();
    }

    private void sync() {
        syncSession();
        syncUser();
    }

    private boolean syncUser() {
        final String filename = AccountStoreHelper.FILENAME_ACTIVE_USER;
        // Null removes the file, so a later getUser reads back null instead of the old user.
        return mUser == null ? deleteFile(filename) : writeFile(filename, mUser.toJson());
    }

    private boolean syncSession() {
        final String filename = AccountStoreHelper.FILENAME_ACTIVE_SESSION;
        return mToken == null ? deleteFile(filename) : writeFile(filename, mToken.toJson());
    }

    private boolean deleteFile(String fileName) {
        return IOUtils.delete(getFile(fileName));
    }

    private boolean writeFile(String fileName, String str) {
        boolean success = false;
        try {
            // An IOException is swallowed and reported as false.
            success = IOUtils.writeString(getFile(fileName), str);
        } catch (IOException ignored) {
        }
        return success;
    }

    private File getFile(String fileName) {
        // Files live directly in the directory returned by getFilesDir.
        return new File(mStoreDir, fileName);
    }
}
