/*
 * Wraps the app's remote API behind one object. setup builds an auth client for logins, an HTTP
 * client carrying device, key, version and channel headers, and a DailyApi on top of that client
 * for most content calls. Most public methods turn ids into the form DailyApi expects, fix a
 * response format such as "full", "lite" or "normal", and let ApiException and IOException pass
 * through unchanged. Status posts, user lookup and profile updates call the HTTP client directly
 * with URLs extended by buildApiUrl and parse the reply with the shared Gson. setSession stores
 * the access token on that client, which DailyApi and the direct calls both use.
 */
package com.talderex.daily.controller;

import com.talderex.api.ApiClient;
import com.talderex.api.ApiHelper;
import com.talderex.api.AuthClient;
import com.talderex.api.exception.ApiException;
import com.talderex.api.model.OAuthToken;
import com.talderex.api.model.User;
import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.DailyApi;
import com.talderex.daily.api.model.AuthorStream;
import com.talderex.daily.api.model.Authors;
import com.talderex.daily.api.model.Column;
import com.talderex.daily.api.model.ColumnList;
import com.talderex.daily.api.model.ColumnStream;
import com.talderex.daily.api.model.Comment;
import com.talderex.daily.api.model.CommentList;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.api.model.NotificationList;
import com.talderex.daily.api.model.OnlineConfig;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Promotion;
import com.talderex.daily.api.model.RemoteCSS;
import com.talderex.daily.api.model.ShareLongWeiboResult;
import com.talderex.daily.api.model.SimpleDate;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.api.model.UserProfile;
import com.talderex.daily.api.model.VersionInfo;
import com.talderex.daily.common.Constants;
import com.talderex.daily.model.IApplication;
import com.facebook.stetho.okhttp.StethoInterceptor;
import com.google.gson.Gson;
import com.mcxiaoke.next.http.NextClient;
import com.mcxiaoke.next.http.NextParams;
import com.mcxiaoke.next.utils.StringUtils;
import com.squareup.okhttp.HttpUrl;

import java.io.File;
import java.io.IOException;

public class DataController implements IApplication {
    public static final boolean DEBUG = false;
    public static final String TAG = DataController.class.getSimpleName();

    /**
     * Sent as the qtype form value by postFeedback.
     */
    public static final int FEEDBACK_DAILY = 101;

    private MainApp mApp;
    /**
     * Used only by login and loginWithCode; content calls never go through it.
     */
    private AuthClient mAuth;
    /**
     * Shared by DailyApi and the direct calls below, so the headers, user agent and access token
     * set on it reach both paths.
     */
    private ApiClient mApiClient;
    private DailyApi mDailyApi;

    public DataController(final MainApp app) {
        this.mApp = app;
        setup();
    }

    /**
     * Runs once from the constructor. DailyApi is built around mApiClient after its headers and
     * interceptor are in place, and a custom host is applied only when the app is in test mode and
     * the preferences hold a non-empty host.
     */
    private void setup() {
        final String key = getApp().getApiKey();
        final String secret = getApp().getApiSecret();
        mAuth = new AuthClient(key, secret, "http://www.talderex.com/");
        mApiClient = new ApiClient(key, getApp().getUDID());
        mApiClient.setUserAgent(ApiHelper.getUserAgent(getApp()));
        // The default NextClient gets the same user agent, so requests made without mApiClient
        // identify the app the same way.
        NextClient.getDefault().setUserAgent(ApiHelper.getUserAgent(getApp()));
        mApiClient.addHeader(Constants.HEADER_UDID, getApp().getUDID());
        mApiClient.addHeader(Constants.HEADER_API_VERSION, String.valueOf(Constants.API_VERSION));
        mApiClient.addHeader(Constants.HEADER_API_KEY, key);
        mApiClient.addHeader(Constants.HEADER_PLATFORM, "Android");
        mApiClient.addHeader(Constants.HEADER_APP_VERSION, String.valueOf(MainApp.getVersionCode()));
        mApiClient.addHeader(Constants.HEADER_APP_CHANNEL, MainApp.getDoubanChannel());
        // Adds Stetho's network interceptor to the underlying OkHttp client so these requests can
        // be inspected through Stetho.
        mApiClient.getClient().getClient().networkInterceptors()
                .add(new StethoInterceptor());

        PreferenceController pc = getApp().getPreferenceController();
        boolean developerMode = getApp().isTestMode();
        mDailyApi = new DailyApi(mApiClient, Constants.API_VERSION);
        mDailyApi.setDebugMode(developerMode);
        if (developerMode) {
            String customHost = pc.getCustomHost();
            if (StringUtils.isNotEmpty(customHost)) {
                mDailyApi.setCustomHost(customHost);
            }
        }
    }

    @Override
    public MainApp getApp() {
        return mApp;
    }

    public void setDeveloperMode(boolean b) {
        mDailyApi.setDebugMode(getApp().isTestMode());
    }

    /**
     * Sets the host directly, with none of the test-mode or empty-host checks that setup applies.
     */
    public void setCustomHost(String host) {
        mDailyApi.setCustomHost(host);
    }

    /**
     * A null session passes null to clear the token; otherwise only the access token string is
     * kept.
     */
    public void setSession(OAuthToken session) {
        mApiClient.setAccessToken(session == null ? null : session.accessToken);
    }

    public OAuthToken login(String username, String password) throws IOException,
            ApiException {
        return mAuth.login(username, password);
    }

    public OAuthToken loginWithCode(String clientId, String clientSecret, String code)
            throws IOException, ApiException {
        return mAuth.loginWithCode(clientId, clientSecret, code);
    }

    public VersionInfo checkVersion() throws IOException, ApiException {
        return mDailyApi.checkVersion();
    }

    // ////////////////////////////////////////////////////////////////
    // Stream / Post
    // ////////////////////////////////////////////////////////////////

    public Stream getStream(String date) throws ApiException, IOException {
        // Same as the two-argument form with sinceId null; both request the "full" format.
        return getStream(date, null);
    }

    public Stream getStream(String date, String sinceId) throws ApiException,
            IOException {
        return mDailyApi.getStream(date, sinceId, "full");
    }

    /**
     * Private posts use a separate DailyApi call and are always fetched in the "full" format.
     */
    public Post getPrivatePost(int id) throws ApiException,
            IOException {
        return mDailyApi.getPrivatePost(String.valueOf(id), "full");
    }

    public Post getPostFull(int id) throws ApiException, IOException {
        return getPost(id, "full");
    }

    public Post getPostLite(int id) throws ApiException, IOException {
        return getPost(id, "lite");
    }

    /**
     * format is passed through as is; getPostFull and getPostLite fix it to "full" and "lite".
     */
    public Post getPost(int id, String format) throws ApiException,
            IOException {
        return mDailyApi.getPost(String.valueOf(id), format);
    }

    public Post likePost(int postId) throws ApiException,
            IOException {
        return mDailyApi.likePost(String.valueOf(postId));
    }

    public Post unlikePost(int postId) throws ApiException,
            IOException {
        return mDailyApi.unlikePost(String.valueOf(postId));
    }

    public Comment postComment(int postId, String text)
            throws ApiException, IOException {
        return mDailyApi.postComment(postId, text);
    }

    public Comment postComment(int postId, String text, int replyToId)
            throws ApiException, IOException {
        return mDailyApi.postComment(postId, text, replyToId);
    }

    public Comment voteComment(int commentId, boolean isUp)
            throws ApiException, IOException {
        return mDailyApi.voteComment(commentId, isUp);
    }

    public CommentList getComments(int postId, int count, int sinceId, int maxId)
            throws ApiException, IOException {
        return mDailyApi.getComments(postId, count, sinceId, maxId);
    }

    public CommentList getTopComments(int postId) throws ApiException,
            IOException {
        return mDailyApi.getTopComments(postId);
    }

    public NotificationList getNotifications(int start, int count)
            throws ApiException, IOException {
        return mDailyApi.getNotifications(start, count);
    }

    public void markNotifications(int[] ids) throws ApiException, IOException {
        mDailyApi.markNotifications(ids);
    }

    public Comment getComment(int id) throws ApiException, IOException {
        return mDailyApi.getComment(id);
    }

    public Comment deleteComment(int id) throws ApiException, IOException {
        return mDailyApi.deleteComment(id);
    }

    public void reportComment(String userId, int reason)
            throws ApiException, IOException {
        mDailyApi.reportComment(userId, reason);
    }

    public String mergeDeviceData() throws ApiException, IOException {
        return mDailyApi.mergeDeviceData();
    }

    public Stream getLikedStream() throws ApiException, IOException {
        return getLikedStream(null, null);
    }

    /**
     * Either cursor may be null, as the no-argument overload passes, and the format is always
     * "full".
     */
    public Stream getLikedStream(String sinceId, String maxId)
            throws ApiException, IOException {
        return mDailyApi.getLikedStream(sinceId, maxId,
                "full");
    }

    /**
     * sinceId is always null here, so only the maxId cursor reaches DailyApi.
     */
    public AuthorStream getAuthorStream(final String authorId, final String maxId)
            throws ApiException, IOException {
        return mDailyApi.getAuthorStream(authorId, null, maxId, "full");
    }

    /**
     * As with author streams, sinceId is fixed to null and only maxId is forwarded.
     */
    public ColumnStream getColumnStream(final int columnId, final String maxId)
            throws ApiException, IOException {
        return mDailyApi.getColumnStream(columnId, null, maxId, "full");
    }

    public ColumnList getColumns() throws ApiException, IOException{
        return mDailyApi.getColumns();
    }

    public Column getColumn(int columnId) throws ApiException, IOException{
        return mDailyApi.getColumn(columnId);
    }

    public Promotion getPromotion() throws ApiException, IOException {
        return mDailyApi.getPromotion();
    }

    public Gson getGson() {
        return ApiHelper.getGson();
    }

    public DailyMessage getPushMessage() throws ApiException, IOException {
        return mDailyApi.getPushMessage();
    }

    public RemoteCSS getLatestCSS() throws ApiException, IOException {
        return mDailyApi.getLatestCSS();
    }

    public RemoteCSS getVersionCSS(int version) throws ApiException, IOException {
        return mDailyApi.getVersionCSS(version);
    }

    public OnlineConfig getOnlineConfig() throws ApiException, IOException {
        return mDailyApi.getOnlineConfig();
    }

    /**
     * Register and unregister both identify the device by the app's API key and UDID and return
     * the raw string reply.
     */
    public String registerDevice() throws ApiException, IOException {
        String apiKey = getApp().getApiKey();
        String udid = getApp().getUDID();
        String result = mDailyApi.registerDevice(apiKey, udid);
        return result;
    }

    public String unregisterDevice() throws ApiException, IOException {
        String apiKey = getApp().getApiKey();
        String udid = getApp().getUDID();
        String result = mDailyApi.unregisterDevice(apiKey, udid);
        return result;
    }

    /**
     * Search asks for the "normal" format rather than the "full" one used by the stream calls.
     */
    public Stream searchStream(String query, int start) throws ApiException,
            IOException {
        return mDailyApi.getSearchStream(query, start, "normal");
    }

    public Authors searchAuthors(String query, int start)
            throws ApiException, IOException {
        return mDailyApi.getSearchAuthors(query, start);
    }

    /**
     * Offset paging: start is forwarded and both id cursors are null.
     */
    public Authors getSubscribedAuthors(int count, int start)
            throws ApiException, IOException {
        return mDailyApi.getSubscribedAuthors(count, start, null, null);
    }

    /**
     * Cursor paging: start is fixed at 0 and the since and max ids are forwarded instead.
     */
    public Authors getSubscribedAuthors(int count,
            String sinceId, String maxId) throws ApiException, IOException {
        return mDailyApi.getSubscribedAuthors(count, 0, sinceId, maxId);
    }

    public Authors getFeaturedAuthors() throws ApiException, IOException {
        return mDailyApi.getFeaturedAuthors();
    }

    public Authors getVerifiedAuthors(int count, int start)
            throws ApiException, IOException {
        return mDailyApi.getVerifiedAuthors(count, start);
    }

    public UserProfile getUserProfile(String userId) throws ApiException,
            IOException {
        return mDailyApi.getUserProfile(userId);
    }

    public SimpleDate getNotificationsLastUpdate() throws ApiException,
            IOException {
        return mDailyApi.getNotificationsUpdate();
    }

    public UserProfile follow(String uid) throws ApiException,
            IOException {
        return mDailyApi.follow(uid);
    }

    public UserProfile unfollow(String uid) throws ApiException,
            IOException {
        return mDailyApi.unfollow(uid);
    }

    public ShareLongWeiboResult shareLongWeibo(int postId, String platform,
            String accessToken, String text) throws ApiException, IOException {
        return mDailyApi.shareLongWeibo(postId, platform, accessToken,
                text);
    }

    /**
     * Builds a form post for the help host: the user field is sent only when a user is active, the
     * title comes from the feedback_title string resource and version from the app's version name.
     * The URL comes from ApiHelper.buildUrl rather than buildApiUrl, so none of the platform, key
     * or device query parameters are appended, and the reply is discarded.
     */
    public void postFeedback(String message) throws IOException,
            ApiException {
        final String user = getApp().getActiveUid();
        final String version = MainApp.getVersionName();
        final String title = getApp().getString(R.string.feedback_title);
        NextParams params = new NextParams();
        if (user != null) {
            params.form("user", user);
        }
        params.form("title", title);
        params.form("content", message);
        params.form("qtype", String.valueOf(FEEDBACK_DAILY));
        params.form("version", version);
        final String url = ApiHelper.buildUrl("help.talderex.com",
                "/help/api/questions", false);
        mApiClient.post(url, params);
    }

    /**
     * rec_title and rec_url are sent only when non-null; the raw reply body is returned unparsed.
     */
    public String postStatus(final String message, final String recTitle,
            final String recUrl) throws ApiException, IOException {
        NextParams params = new NextParams();
        params.form("text", message);
        if (recTitle != null) {
            params.form("rec_title", recTitle);
        }
        if (recUrl != null) {
            params.form("rec_url", recUrl);
        }
        final String url = buildApiUrl(mApiClient.url("/v2/lifestream/statuses", true));
        return mApiClient.post(url, params);
    }

    /**
     * uid is concatenated into the path, so a uid of "7" requests /v2/user/7, and the JSON reply
     * is mapped onto User.
     */
    public User getUser(String uid) throws ApiException, IOException {
        final String path = "/v2/user/" + uid;
        final String url = buildApiUrl(mApiClient.url(path, true));
        return getGson().fromJson(mApiClient.get(url), User.class);
    }

    /**
     * The name goes in the form body, with apikey and platform added as query values in addition
     * to those buildApiUrl appends; the PUT reply is parsed into User.
     */
    public User updateUserName(final String user) throws IOException, ApiException {
        NextParams params = new NextParams();
        params.query("apikey", getApp().getApiKey());
        params.query("platform", "android");
        params.form("name", user);
        final String path = "/v2/lifestream/user/~me";
        final String url = buildApiUrl(mApiClient.url(path, true));
        return getGson().fromJson(mApiClient.put(url, params), User.class);
    }

    /**
     * Attaches the file as the image parameter with the given MIME type and PUTs it to the same
     * ~me path that updateUserName uses.
     */
    public User updateUserAvatar(File file, String mime) throws ApiException, IOException {
        NextParams params = new NextParams();
        params.file("image", file, mime);
        final String url = buildApiUrl(mApiClient.url("/v2/lifestream/user/~me", true));
        final String response = mApiClient.put(url, params);
        return getGson().fromJson(response, User.class);
    }

    /**
     * Appends seven query parameters: platform, API key, UDID, mos, app version, channel and
     * active user id, so an active id of 5 adds user_id=5. addQueryParameter appends rather than
     * replaces, so a name already present in url ends up there twice.
     */
    public String buildApiUrl(String url) {
        try {
            HttpUrl httpUrl = HttpUrl.parse(url).newBuilder()
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("apiKey", getApp().getApiKey())
                    .addQueryParameter("udid", getApp().getUDID())
                    .addQueryParameter("mos", "android")
                    .addQueryParameter("app_version", MainApp.getVersionName())
                    .addQueryParameter("app_channel", MainApp.getDoubanChannel())
                    .addQueryParameter("user_id", String.valueOf(getApp().getActiveId()))
                    .build();
            url = httpUrl.toString();
        } catch (Exception e) {
            // keep the original url if it can't be parsed
        }
        return url;
    }

}
