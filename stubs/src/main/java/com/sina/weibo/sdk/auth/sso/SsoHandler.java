package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK class of this name (not served by any registry): only the
 * members this app calls. There is no Weibo client or login page here: both authorize calls
 * at once hand the listener a made-up token, "stand-in-token" for user "stand-in-uid", valid for
 * one day, so the binding flow can run in tests. It is not a real Weibo token.
 */
public class SsoHandler {
    public static final String STAND_IN_TOKEN = "stand-in-token";
    public static final String STAND_IN_UID = "stand-in-uid";

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onComplete(standInValues());
    }

    public void authorizeWeb(WeiboAuthListener listener) {
        listener.onComplete(standInValues());
    }

    /**
     * Nothing is started for a result, so there is nothing to pass on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static Bundle standInValues() {
        final Bundle values = new Bundle();
        values.putString("access_token", STAND_IN_TOKEN);
        values.putString("expires_in", String.valueOf(24 * 60 * 60));
        values.putString("uid", STAND_IN_UID);
        return values;
    }
}
