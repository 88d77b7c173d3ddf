/*
 * Runs Weibo OAuth for a caller and keeps the resulting token in AccessTokenKeeper. doAuth picks
 * client SSO or web login through the caller's SsoHandler, and both paths report to an
 * AuthListener. On a valid token the listener stores it and reports success; on an invalid token,
 * an exception or a cancel it clears the stored token and reports failure. Each outcome is posted
 * as a WeiboAccountEvent on the default Bus and then sent to the caller's AuthCallBack. Token
 * checks and error-code classification read the same stored state.
 */
package com.talderex.daily.weibo;

import android.os.Bundle;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.common.event.WeiboAccountEvent;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class WeiboAuthManager {

    /**
     * the App key for weibo
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * redirect url for the weibo openapi
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * Request Scope
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write";

    /**********************************************************************/
    ///////////////////////////////////////////////////////////////////////

    /**
     * Token expired error code
     */
    public static final int TOKEN_EXPIRED = 21315;

    /**
     * Token revoked error code
     */
    public static final int TOKEN_REVOKED = 21316;

    /**
     * Token rejected error code
     */
    public static final int TOKEN_REJECTED = 21317;

    /**
     * Access token expired error code
     */
    public static final int EXPIRED_TOKEN = 21327;


    /**
     * Error codes that mark a token as invalid, so re-authorization is needed
     */
    public static final List<Integer> ACCESS_TOKEN_INVALID_ERROR_CODE = new ArrayList<>();

    static {
        // checkToken only matches codes added here; a new invalidating code must be added to this
        // list to trigger re-authorization.
        ACCESS_TOKEN_INVALID_ERROR_CODE.add(TOKEN_EXPIRED);
        ACCESS_TOKEN_INVALID_ERROR_CODE.add(TOKEN_REVOKED);
        ACCESS_TOKEN_INVALID_ERROR_CODE.add(TOKEN_REJECTED);
        ACCESS_TOKEN_INVALID_ERROR_CODE.add(EXPIRED_TOKEN);
    }

    private static WeiboAuthManager sInstance;

    private WeiboAuthManager() {
    }

    /**
     * Created lazily on first call; the second null check inside the lock stops two threads that
     * both passed the first check from each creating an instance.
     */
    public static WeiboAuthManager getInstance() {
        if (sInstance == null) {
            synchronized (WeiboAuthManager.class) {
                if (sInstance == null) {
                    sInstance = new WeiboAuthManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads storage on every call and is true only when a token exists and its session is still
     * valid.
     */
    public boolean hasBindSuccessfully() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken();
        return token != null && token.isSessionValid();
    }

    /**
     * May return an expired token, so callers needing a usable token should check
     * hasBindSuccessfully or isSessionValid.
     */
    public Oauth2AccessToken getAccessToken() {
        return AccessTokenKeeper.readAccessToken();
    }

    /**
     * The int is boxed to Integer for contains, so 21327 returns true while any code outside the
     * four listed, such as 21314, returns false.
     */
    public boolean checkToken(int error_code) {
        return ACCESS_TOKEN_INVALID_ERROR_CODE.contains(error_code);
    }


    /**
     * do authorizes
     *
     * @param authable the object this auth will be associated with
     */
    public void doAuth(IAuthorable authable) {
        // Both branches call getAuthSsoHandler on the caller, so the handler must be non-null
        // whichever path is taken.
        if (isWeiboInstalled()) {
            doAuthWithClient(authable);
        } else {
            doAuthWithoutClient(authable);
        }
    }

    /**
     * SSO auth through the weibo client
     *
     * @param authable the object this auth will be associated with
     */
    private void doAuthWithClient(IAuthorable authable) {
        // The caller is passed as the listener's AuthCallBack, which works because IAuthorable
        // extends AuthCallBack.
        authable.getAuthSsoHandler().authorize(new AuthListener(authable));
    }

    private void doAuthWithoutClient(IAuthorable authable) {
        //Weibo Web Login
        authable.getAuthSsoHandler().authorizeWeb(new AuthListener(authable));
    }


    /**
     * Authorization Listener Class
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * Can be null; both broadcast methods check it before calling back.
         */
        private AuthCallBack mAuthCallBack;

        public AuthListener(AuthCallBack authCallBack) {
            mAuthCallBack = authCallBack;
        }

        /**
         * A valid parsed token is stored before success is broadcast; any other result shows a
         * toast, clears storage and broadcasts failure.
         */
        @Override
        public void onComplete(Bundle values) {
            // Parse the returned Bundle to an AccessToken
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // Check the obtained token is valid
            if (accessToken.isSessionValid()) {
                // If authorized successfully, store the token
                AccessTokenKeeper.writeAccessToken(accessToken);

                // Runs after the write, so Bus subscribers and the callback can already read the
                // new token through getAccessToken.
                broadcastBindSuccess();
            } else {
                values.getString("code");
                // Message text comes from the app resources, looked up through the application
                // instance rather than the caller.
                String errorInfo = MainApp.get().getResources().getString(R.string.weibo_auth_fail);
                AndroidUtils.showToast(MainApp.get(), errorInfo);

                // clean record
                AccessTokenKeeper.clear();

                broadcastBindFail();
            }
        }

        /**
         * Treated like an invalid token: the stored token is cleared, so an earlier successful
         * binding is lost as well.
         */
        @Override
        public void onWeiboException(WeiboException e) {
            AndroidUtils.showToast(MainApp.get(), "Auth exception : " + e.getMessage());

            // clean record
            AccessTokenKeeper.clear();

            broadcastBindFail();
        }

        @Override
        public void onCancel() {
            // A user cancel also clears the stored token and counts as a failed bind.
            AndroidUtils.showToast(MainApp.get(), R.string.weibo_auth_cancel);

            // clean record
            AccessTokenKeeper.clear();

            broadcastBindFail();
        }

        /**
         * The Bus event goes out first and the direct callback second, so global subscribers and
         * the starting screen both hear of the result.
         */
        void broadcastBindSuccess() {
            WeiboAccountEvent event = new WeiboAccountEvent();
            event.mEventType = WeiboAccountEvent.EVENT_TYPE.ACCOUNT_BIND_SUCCESS;
            Bus.getDefault().post(event);
            if (this.mAuthCallBack != null) {
                this.mAuthCallBack.onAuthSuccess();
            }
        }

        void broadcastBindFail() {
            WeiboAccountEvent event = new WeiboAccountEvent();
            event.mEventType = WeiboAccountEvent.EVENT_TYPE.ACCOUNT_BIND_FAIL;
            Bus.getDefault().post(event);
            if (this.mAuthCallBack != null) {
                this.mAuthCallBack.onAuthFail();
            }
        }
    }

    /**
     * Creates a share API on each call only to ask whether the Weibo app is present.
     */
    private boolean isWeiboInstalled() {
        // Setup weibo account
        IWeiboShareAPI weiboAPI = WeiboShareSDK.createWeiboAPI(MainApp.get(), APP_KEY, false);
        boolean weiboInstalled = weiboAPI.isWeiboAppInstalled();
        return weiboInstalled;
    }


    // 权限认证回调
    public interface AuthCallBack {
        /**
         * Implemented by IAuthorable callers and invoked only by AuthListener.
         */
        void onAuthSuccess();

        void onAuthFail();
    }

}
