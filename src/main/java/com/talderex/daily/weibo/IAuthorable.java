/*
 * Contract for a screen that starts Weibo authorization: it supplies the SSO handler and receives
 * the success or failure callbacks.
 */
package com.talderex.daily.weibo;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public interface IAuthorable extends WeiboAuthManager.AuthCallBack {
    SsoHandler getAuthSsoHandler();
}
