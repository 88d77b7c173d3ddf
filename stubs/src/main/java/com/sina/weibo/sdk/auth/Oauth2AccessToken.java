package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK token class (not served by any registry): the members this app
 * calls, plus the getters and setters a token store needs. Reads the OAuth2 keys "access_token",
 * "expires_in" (seconds from now) and "uid" from the Bundle handed to WeiboAuthListener.onComplete.
 */
public class Oauth2AccessToken {
    private String mUid = "";
    private String mToken = "";
    private long mExpiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        final Oauth2AccessToken token = new Oauth2AccessToken();
        if (values != null) {
            token.setUid(values.getString("uid", ""));
            token.setToken(values.getString("access_token", ""));
            try {
                token.setExpiresTime(System.currentTimeMillis()
                        + Long.parseLong(values.getString("expires_in", "0")) * 1000L);
            } catch (NumberFormatException e) {
                token.setExpiresTime(0);
            }
        }
        return token;
    }

    /**
     * True while there is a token and its expiry time has not passed.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
