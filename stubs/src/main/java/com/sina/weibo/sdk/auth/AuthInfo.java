package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK class of this name (not served by any registry): only the
 * constructor this app calls; it keeps the app key, redirect url and scope.
 */
public class AuthInfo {
    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }
}
