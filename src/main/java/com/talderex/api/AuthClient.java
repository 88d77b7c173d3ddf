/*
 * Gets OAuth tokens by posting grant forms to the token path on its own host, with its own
 * NextClient. The constructor registers client_id, client_secret and the platform on that client
 * once. Each login variant and refreshToken builds a grant map and goes through getAccessToken,
 * then post, then ApiHelper.parseResponse, before Gson maps the body into an OAuthToken. A phone
 * sign-up flow is also here: getRegisterVerifyCode sends a phone number, and register returns the
 * login_code field, the same name loginWithCode sends.
 */
package com.talderex.api;

import com.talderex.api.exception.ApiException;
import com.talderex.api.model.OAuthToken;
import com.mcxiaoke.next.http.NextClient;
import com.mcxiaoke.next.utils.AssertUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {
    private boolean mDebug;
    private static final String TAG = AuthClient.class.getSimpleName();
    private static final boolean DEBUG = false;
    private final NextClient mClient;
    private final String mHost;
    private final String mApiKey;
    private final String mRedirectUrl;
    private final String mApiSecret;

    public AuthClient(String apiKey, String apiSecret) {
        this(apiKey, apiSecret, Constants.OAUTH_REDIRECT_URL);
    }

    public AuthClient(String apiKey, String apiSecret, String redirectUrl) {
        this(apiKey, apiSecret, redirectUrl, Constants.HOST);
    }

    /**
     * The key and secret must be non-empty; redirectUrl and host are not checked, though every
     * request URL is built from host.
     */
    public AuthClient(String apiKey, String apiSecret, String redirectUrl,
                      String host) {
        AssertUtils.notEmpty(apiKey, "api key can not be null or empty.");
        AssertUtils.notEmpty(apiSecret, "api secret can not be null or empty.");
        this.mApiKey = apiKey;
        this.mApiSecret = apiSecret;
        this.mRedirectUrl = redirectUrl;
        this.mHost = host;
        this.mClient = new NextClient();
        // Credentials and platform are fixed once on the final client; the platform goes both as a
        // form param and as a header.
        this.mClient.addParam("client_id", apiKey);
        this.mClient.addParam("client_secret", apiSecret);
        this.mClient.addParam("x-platform", "android");
        this.mClient.addHeader("X-Platform", "android");
    }

    public NextClient getClient() {
        return mClient;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public String getHost() {
        return mHost;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getApiSecret() {
        return mApiSecret;
    }

    public void setDebug(final boolean debug) {
        this.mDebug = debug;
        this.mClient.setDebug(debug);
    }

    /**
     * Authorization-code grant. Unlike the password login, it does not check that the redirect URL
     * is non-null.
     */
    public OAuthToken login(final String authorizationCode) throws ApiException,
            IOException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("redirect_uri", mRedirectUrl);
        params.put("grant_type", "authorization_code");
        params.put("code", authorizationCode);
        final OAuthToken token = getAccessToken(Constants.OAUTH_TOKEN_PATH,
                params);
        return token;
    }

    public OAuthToken login(String openid, String source, String openidType, String openidAppid, String openidAccessToken)
            throws IOException, ApiException {
        // Any null argument fails before a request is made; empty strings are not rejected.
        if (openid == null || source == null || openidType == null || openidAppid == null || openidAccessToken == null) {
            throw new IllegalArgumentException(
                    "any can not be null");
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "openid");
        params.put("openid", openid);
        params.put("source", source);
        params.put("openid_type", openidType);
        params.put("openid_appid", openidAppid);
        params.put("openid_access_token", openidAccessToken);

        final OAuthToken token = getAccessToken(
                Constants.OAUTH_TOKEN_PATH,
                params);

        return token;
    }

    public OAuthToken login(final String username, final String password)
            throws ApiException, IOException {
        // The redirect URL, username and password are checked before the password grant is built.
        AssertUtils.notNull(mRedirectUrl, "redirect url can not be null.");
        AssertUtils.notEmpty(username, "username can not be null or empty.");
        AssertUtils.notEmpty(password, "password can not be null or empty.");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("redirect_uri", mRedirectUrl);
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        final OAuthToken token = getAccessToken(Constants.OAUTH_TOKEN_PATH,
                params);
        return token;

    }

    /**
     * Exchange-token grant. Its form map carries its own client_id and client_secret from the
     * arguments, next to the ones registered on mClient in the constructor.
     */
    public OAuthToken login(final String appKey, final String appSecret,
                            final String exchangeToken) throws ApiException, IOException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", appKey);
        params.put("client_secret", appSecret);
        params.put("grant_type", "exchange_token");
        params.put("exchange_token", exchangeToken);
        final OAuthToken token = getAccessToken(Constants.OAUTH_TOKEN_PATH,
                params);
        return token;
    }

    /**
     * web_register grant that sends a login_code, such as the one register returns.
     */
    public OAuthToken loginWithCode(String appKey, String appSecret, String loginCode)
            throws IOException, ApiException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", appKey);
        params.put("client_secret", appSecret);
        params.put("grant_type", "web_register");
        params.put("login_code", loginCode);

        final OAuthToken token = getAccessToken(
                Constants.OAUTH_TOKEN_PATH,
                params);

        return token;
    }

    /**
     * Returns null without any request when the old token has no refresh token, so callers must
     * handle null. A null oldToken throws NullPointerException.
     */
    public OAuthToken refreshToken(final OAuthToken oldToken)
            throws ApiException, IOException {
        OAuthToken token = null;
        if (oldToken.refreshToken != null) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("redirect_uri", mRedirectUrl);
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", oldToken.refreshToken);
            token = getAccessToken(Constants.OAUTH_TOKEN_PATH, params);
        }
        return token;
    }

    /**
     * Returns the raw response body unparsed.
     */
    public String getRegisterVerifyCode(String phoneNumber) throws ApiException, IOException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        return post("/account/send_mobile_confirm", params);
    }

    public String register(String userName, String password, String verifyCode) throws ApiException, IOException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("name", userName);
        params.put("password", password);
        params.put("confirm_no", verifyCode);
        final String json = post("/account/register_with_mobile_confirm", params);
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // optString does not throw when login_code is absent; it returns its default instead.
            return jsonObject.optString("login_code");
        } catch (JSONException e) {
            // Malformed JSON is rethrown as IOException, so callers handle only ApiException and
            // IOException.
            throw new IOException(e);
        }


    }

    /**
     * 发起OAuth2 Token 请求，此方法会自动处理API响应
     *
     * @param path   oauth2 token url
     * @param params post parameters
     * @return parsed OAuth token
     * @throws ApiException
     * @throws IOException
     */
    private OAuthToken getAccessToken(final String path,
                                      final Map<String, String> params) throws ApiException,
            IOException {
        // A body Gson cannot parse surfaces as its unchecked JsonSyntaxException, not wrapped as
        // in register.
        return ApiHelper.getGson().fromJson(post(path, params), OAuthToken.class);
    }

    /**
     * Post方式提交请求，此方法会自动处理API响应
     *
     * @param path  request uri
     * @param forms post parameters
     * @return string api response
     * @throws ApiException
     * @throws IOException
     */
    private String post(final String path, final Map<String, String> forms) throws ApiException,
            IOException {
        return ApiHelper.parseResponse(mClient.post(url(path), forms));
    }

    private String url(final String path) {
        // Token requests always use https.
        final String url = ApiHelper.buildUrl(mHost, path, true);
        return url;
    }
}
