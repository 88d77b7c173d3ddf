/*
 * Wraps one NextClient that carries the shared request state: an X-Platform header, optional
 * apiKey and udid params, and an optional User-Agent and Bearer token. The get, post, put and
 * delete overloads pass a URL plus NextParams or plain maps to mClient. Each response then goes
 * through ApiHelper.parseResponse, so callers get the body string or an ApiException. url() turns
 * a path into an absolute URL on mHost. setClient applies only the header and the key and udid
 * params to a replacement client, so a user agent, token, debug flag or extra params set earlier
 * stay on the old client.
 */
package com.talderex.api;

import com.talderex.api.exception.ApiException;
import com.mcxiaoke.next.http.NextClient;
import com.mcxiaoke.next.http.NextParams;
import com.mcxiaoke.next.utils.AssertUtils;

import java.io.IOException;
import java.util.Map;

public final class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    private boolean mDebug;
    private NextClient mClient;
    private String mHost;
    private String mApiKey;
    private String mUdid;
    private String mUserAgent;
    private String mAccessToken;

    public ApiClient(String apiKey) {
        this(apiKey, null);
    }

    public ApiClient(final String key, final String udid) {
        this(key, udid, Constants.API_HOST);
    }

    public ApiClient(final String key, final String udid, final String apiHost) {
        // Only the host is checked here, because url() concatenates it. The key and udid may be
        // null, as ApiClient(apiKey) passes a null udid.
        AssertUtils.notEmpty(apiHost, "api host can not be null or empty.");
        this.mHost = apiHost;
        this.mApiKey = key;
        this.mUdid = udid;
        // create new client
        final NextClient client = new NextClient();
        setClient(client);
    }

    public NextClient getClient() {
        return this.mClient;
    }

    /**
     * A replacement client gets the platform header plus the apiKey and udid params, each added
     * only when its field is non-null; anything added through the other setters or
     * addParam/addHeader is not copied over.
     */
    public void setClient(final NextClient httpClient) {
        this.mClient = httpClient;
        this.mClient.addHeader("X-Platform", "android");
        if (this.mApiKey != null) {
            this.mClient.addParam("apiKey", this.mApiKey);
        }
        if (this.mUdid != null) {
            this.mClient.addParam("udid", this.mUdid);
        }
    }

    /**
     * The flag is kept here and also pushed into the current client.
     */
    public void setDebug(final boolean debug) {
        this.mDebug = debug;
        this.mClient.setDebug(debug);
    }

    public String getHost() {
        return this.mHost;
    }

    /**
     * Only later url() results change; requests already given an absolute URL, or mClient itself,
     * are unaffected.
     */
    public void setHost(final String host) {
        AssertUtils.notEmpty(host, "host can not be null or empty.");
        this.mHost = host;
    }

    public String getApiKey() {
        return this.mApiKey;
    }

    /**
     * Unlike the constructor, an empty key is rejected here, and the new value is registered on
     * the client at once.
     */
    public void setApiKey(final String key) {
        AssertUtils.notEmpty(key, "api key can not be null or empty.");
        this.mApiKey = key;
        this.mClient.addParam("apiKey", this.mApiKey);
    }

    public String getUdid() {
        return this.mUdid;
    }

    public void setUdid(final String udid) {
        AssertUtils.notEmpty(udid, "udid can not be null or empty.");
        this.mUdid = udid;
        this.mClient.addParam("udid", this.mUdid);
    }

    /**
     * Passing null removes the User-Agent header instead of setting an empty one.
     */
    public void setUserAgent(final String userAgent) {
        this.mUserAgent = userAgent;
        if (this.mUserAgent != null) {
            this.mClient.setUserAgent(this.mUserAgent);
        } else {
            this.mClient.removeHeader("User-Agent");
        }
    }

    public String getUserAgent() {
        return this.mUserAgent;
    }

    /**
     * A token "abc" becomes the header value "Bearer abc"; null removes the authorization.
     */
    public void setAccessToken(final String token) {
        this.mAccessToken = token;
        if (this.mAccessToken != null) {
            this.mClient.setAuthorization(String.format("Bearer %1$s",
                    this.mAccessToken));
        } else {
            this.mClient.removeAuthorization();
        }
    }

    public String getAccessToken() {
        return this.mAccessToken;
    }

    /**
     * Goes straight to the current client, so the param is not carried into a client installed
     * later by setClient.
     */
    public void addParam(final String key, final String value) {
        this.mClient.addParam(key, value);
    }

    public void addParams(final Map<String, String> params) {
        this.mClient.addParams(params);
    }

    public void addHeader(final String key, final String value) {
        this.mClient.addHeader(key, value);
    }

    public void addHeaders(final Map<String, String> headers) {
        this.mClient.addHeaders(headers);
    }

    public String get(final String url, final NextParams params)
            throws ApiException, IOException {
        return ApiHelper.parseResponse(this.mClient.get(url, params));
    }

    public String delete(final String url, final NextParams params)
            throws ApiException, IOException {
        return ApiHelper.parseResponse(this.mClient.delete(url, params));
    }

    public String post(final String url, final NextParams params)
            throws ApiException, IOException {
        return ApiHelper.parseResponse(this.mClient.post(url, params));
    }

    public String put(final String url, final NextParams params)
            throws ApiException, IOException {
        return ApiHelper.parseResponse(this.mClient.put(url, params));
    }

    /**
     * Delegates to the three-argument Map overload; a bare get(url, null) would not compile,
     * because the NextParams and Map overloads would both match.
     */
    public String get(final String url) throws ApiException, IOException {
        return get(url, null, null);
    }

    public String get(final String url, final Map<String, String> queries)
            throws ApiException, IOException {
        return get(url, queries, null);
    }

    /**
     * The queries and headers maps may be null, as the shorter overloads pass null for whichever
     * is absent.
     */
    public String get(final String url, final Map<String, String> queries,
                      final Map<String, String> headers) throws ApiException,
            IOException {
        return ApiHelper.parseResponse(this.mClient.get(url, queries, headers));
    }

    public String delete(final String url) throws ApiException, IOException {
        return delete(url, null, null);
    }

    public String delete(final String url, final Map<String, String> queries)
            throws ApiException, IOException {
        return delete(url, queries, null);
    }

    public String delete(final String url, final Map<String, String> queries,
                         final Map<String, String> headers) throws ApiException,
            IOException {
        return ApiHelper.parseResponse(this.mClient.delete(url, queries,
                headers));
    }

    /**
     * Post and put have no URL-only form; the forms-only overload passes null headers.
     */
    public String post(final String url, final Map<String, String> forms)
            throws ApiException, IOException {
        return post(url, forms, null);
    }

    public String post(final String url, final Map<String, String> forms,
                       final Map<String, String> headers) throws ApiException,
            IOException {
        return ApiHelper.parseResponse(this.mClient.post(url, forms, headers));
    }

    public String put(final String url, final Map<String, String> forms)
            throws ApiException, IOException {
        return put(url, forms, null);
    }

    public String put(final String url, final Map<String, String> forms,
                      final Map<String, String> headers) throws ApiException,
            IOException {
        return ApiHelper.parseResponse(this.mClient.put(url, forms, headers));
    }

    public String url(final String path) {
        return url(path, true);
    }

    public String url(final String path, final boolean ssl) {
        return ApiHelper.buildUrl(this.mHost, path, ssl);
    }
}
