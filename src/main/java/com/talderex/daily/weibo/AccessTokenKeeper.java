/*
 * Saves a Weibo OAuth token as three entries (uid, token, expiry time) in a private preferences
 * file, opened through the MainApp context. writeAccessToken() and readAccessToken() mirror each
 * other key by key. clear() empties the file.
 */
package com.talderex.daily.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderex.daily.MainApp;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token in the app's own preferences file.
 */
public final class AccessTokenKeeper {

    private static final String PREFS_NAME = "weibo_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    private AccessTokenKeeper() {
    }

    private static SharedPreferences getPrefs() {
        return MainApp.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Oauth2AccessToken token) {
        // A null token is ignored, so the token already stored stays in place.
        if (token == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // right after this returns the new values.
        getPrefs().edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /**
     * Never null: with nothing stored the token is empty and not valid.
     */
    public static Oauth2AccessToken readAccessToken() {
        SharedPreferences sp = getPrefs();
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(sp.getString(KEY_UID, ""));
        token.setToken(sp.getString(KEY_ACCESS_TOKEN, ""));
        // With no expiry stored, the expiry is 0.
        token.setExpiresTime(sp.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clear() {
        // This clears every key in the weibo_token file, not just the three written above.
        getPrefs().edit().clear().apply();
    }
}
