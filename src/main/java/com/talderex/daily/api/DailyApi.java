/*
 * Calls the app's HTTP endpoints through an ApiClient and turns the JSON responses into model
 * objects. Each request method gets a fresh map of common parameters from createParams and adds
 * its own parameters only when they are non-null, non-empty or positive. It then builds the full
 * URL with createDailyUrl and createUrl, sends a GET, POST or DELETE through mApi, and parses the
 * body with the shared Gson or a model's own factory. The host, version, custom host and debug
 * flag are shared by every call, so setCustomHost and setDebugMode change all requests made after
 * them. Failures from the client are not caught here and reach the caller as ApiException or
 * IOException.
 */
package com.talderex.daily.api;

import com.talderex.api.ApiClient;
import com.talderex.api.ApiHelper;
import com.talderex.api.exception.ApiException;
import com.talderex.daily.MainApp;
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
import com.google.gson.Gson;
import com.mcxiaoke.next.utils.AssertUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.talderex.daily.common.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DailyApi {

    public static final boolean DEBUG = false;
    public static final String TAG = DailyApi.class.getSimpleName();

    /**
     * Default host, used whenever no non-empty custom host is set; requests to it use https.
     */
    public static final String HOST = "moment.talderex.com";
    /**
     * Assigned HOST in the constructor and not reassigned anywhere in this class.
     */
    private String mHost;
    /**
     * Sent as the "version" parameter on every request built from createParams.
     */
    private int mVersion;
    /**
     * When non-empty, replaces mHost in every URL and switches the scheme to plain http.
     */
    private String mCustomHost;
    /**
     * Adds app_debug=true to every request and makes checkVersion omit release_type.
     */
    private boolean mDebugMode;
    public ApiClient mApi;

    /**
     * The version number given here is fixed for the life of the instance, because no setter
     * changes mVersion.
     */
    public DailyApi(ApiClient api, int version) {
        mApi = api;
        mHost = HOST;
        mVersion = version;
    }

    private Gson getGson() {
        return ApiHelper.getGson();
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setCustomHost(String host) {
        mCustomHost = host;
    }

    /**
     * Overwrites the "platform" value "android" from createParams with Constants.VERSION_PLATFORM,
     * because both use the same key. In debug mode release_type is left out of the query entirely.
     */
    public VersionInfo checkVersion() throws ApiException, IOException {
        Map<String, String> params = createParams();
        params.put("platform", String.valueOf(Constants.VERSION_PLATFORM));
        if (!mDebugMode) {
            params.put("release_type", Constants.VERSION_RELEASE_TYPE);
        }
        String url = createDailyUrl("/api/update");
        String json = mApi.get(url, params);
        return getGson().fromJson(json, VersionInfo.class);
    }

    @Deprecated
    private Stream getCurrent(String sinceId, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (format != null) {
            params.put("format", format);
        }
        if (sinceId != null) {
            params.put("since_id", sinceId);
        }
        String url = createDailyUrl("/api/stream/current");
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Stream.class);
    }

    /**
     * The date is inserted into the path without change, so it must already be in the form the
     * path expects. A null date becomes the text "null", because String.format prints null that
     * way.
     */
    public Stream getStream(String date, String sinceId, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (format != null) {
            params.put("format", format);
        }
        if (sinceId != null) {
            params.put("since_id", sinceId);
        }
        String path = String.format("/api/stream/date/%1$s", date);
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Stream.class);
    }

    /**
     * "~me" in the path refers to the signed-in user. since_id and max_id are both optional and
     * are sent only when non-null.
     */
    public Stream getLikedStream(String sinceId, String maxId, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (format != null) {
            params.put("format", format);
        }
        if (sinceId != null) {
            params.put("since_id", sinceId);
        }
        if (maxId != null) {
            params.put("max_id", maxId);
        }
        String path = "/api/user/~me/likes";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Stream.class);
    }

    /**
     * %1$d formats the int directly, so columnId 42 gives "/api/column/42/posts".
     */
    public ColumnStream getColumnStream(int columnId, String sinceId, String maxId, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (format != null) {
            params.put("format", format);
        }
        if (sinceId != null) {
            params.put("since_id", sinceId);
        }
        if (maxId != null) {
            params.put("max_id", maxId);
        }
        String path = String.format("/api/column/%1$d/posts", columnId);
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, ColumnStream.class);
    }

    public AuthorStream getAuthorStream(String authorId, String sinceId, String maxId, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (format != null) {
            params.put("format", format);
        }
        if (sinceId != null) {
            params.put("since_id", sinceId);
        }
        if (maxId != null) {
            params.put("max_id", maxId);
        }
        String path = String.format("/api/author/%1$s/posts", authorId);
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, AuthorStream.class);
    }

    /**
     * The query is always sent, even when null. A start of 0 or less sends no start parameter, so
     * the first call can pass 0.
     */
    public Stream getSearchStream(String query, int start, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        params.put("query", query);
        if (format != null) {
            params.put("format", format);
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }
        String path = "/api/search_posts";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Stream.class);
    }

    /**
     * Uses the same paging rule as getSearchStream: start is included only when it is above zero.
     */
    public Authors getSearchAuthors(String query, int start) throws ApiException, IOException {
        Map<String, String> params = createParams();
        params.put("query", query);
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }
        String path = "/api/search_users";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Authors.class);
    }

    /**
     * Same request as getPost but under the /api/private prefix; both parse the body into a Post.
     */
    public Post getPrivatePost(String postId, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (format != null) {
            params.put("format", format);
        }
        String path = String.format("/api/private/post/%1$s", postId);
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Post.class);
    }

    public Post getPost(String postId, String format) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (format != null) {
            params.put("format", format);
        }
        String path = String.format("/api/post/%1$s", postId);
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Post.class);
    }

    /**
     * Liking is a POST and unliking is a DELETE on the same /like path; both return the updated
     * Post.
     */
    public Post likePost(String postId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("/api/post/%1$s/like", postId);
        String url = createDailyUrl(path);
        String json = mApi.post(url, params);
        return getGson().fromJson(json, Post.class);
    }

    public Post unlikePost(String postId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("/api/post/%1$s/like", postId);
        String url = createDailyUrl(path);
        String json = mApi.delete(url, params);
        return getGson().fromJson(json, Post.class);
    }

    /**
     * Passes 0 as the referenced comment, which postComment(int, String, int) treats as "no reply
     * target", so no ref_cid is sent.
     */
    public Comment postComment(int postId, String text) throws ApiException, IOException {
        return postComment(postId, text, 0);
    }

    /**
     * ref_cid is added only for positive ids. For example, refCommentId 15 sends ref_cid=15, while
     * 0 or -1 posts a top-level comment.
     */
    public Comment postComment(int postId, String text, int refCommentId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        params.put("text", text);
        if (refCommentId > 0) {
            params.put("ref_cid", String.valueOf(refCommentId));
        }
        String path = String.format("/api/post/%1$s/comments",
                String.valueOf(postId));
        String url = createDailyUrl(path);
        String json = mApi.post(url, params);
        return getGson().fromJson(json, Comment.class);
    }

    /**
     * Each of count, since_id and max_id is sent only when positive, so passing 0 for any of them
     * leaves that limit out.
     */
    public CommentList getComments(int postId, int count, int sinceId, int maxId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        if (maxId > 0) {
            params.put("max_id", String.valueOf(maxId));
        }
        String path = String.format("/api/post/%1$s/comments",
                String.valueOf(postId));
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, CommentList.class);
    }

    /**
     * Takes no paging parameters; the server decides how many popular comments come back.
     */
    public CommentList getTopComments(int postId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("/api/post/%1$s/popular_comments",
                String.valueOf(postId));
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, CommentList.class);
    }

    /**
     * A start or count of 0 leaves that parameter out of the request.
     */
    public NotificationList getNotifications(int start, int count) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        String path = "/api/user/~me/notifications";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, NotificationList.class);
    }

    /**
     * Joins the ids into one comma-separated value and ignores the response body.
     */
    public void markNotifications(int[] notifications) throws ApiException, IOException {
        StringBuilder sb = new StringBuilder();
        for (int n : notifications) {
            // Puts a comma before every id, so [3, 7] builds ",3,7" and the substring below strips
            // the first character to give "3,7". An empty array leaves the builder empty, and
            // substring(1) then throws StringIndexOutOfBoundsException before any request is sent.
            sb.append(",").append(n);
        }
        Map<String, String> params = createParams();
        params.put("notification_ids", sb.substring(1));
        String path = "/api/user/~me/notifications/read";
        String url = createDailyUrl(path);
        mApi.post(url, params);
    }

    /**
     * Returns only the time of the last notification change, parsed into a SimpleDate.
     */
    public SimpleDate getNotificationsUpdate() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String url = createDailyUrl("/api/user/~me/notifications/last_update_time");
        String json = mApi.get(url, params);
        return getGson().fromJson(json, SimpleDate.class);
    }

    /**
     * getComment and deleteComment use the same path and differ only in GET versus DELETE.
     */
    public Comment getComment(int commentId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("/api/post/comment/%1$s", String.valueOf(commentId));
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Comment.class);
    }

    public Comment deleteComment(int commentId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("/api/post/comment/%1$s", String.valueOf(commentId));
        String url = createDailyUrl(path);
        String json = mApi.delete(url, params);
        return getGson().fromJson(json, Comment.class);
    }

    /**
     * true sends a POST to add the vote and false sends a DELETE to remove it. Both return the
     * Comment as the server reports it.
     */
    public Comment voteComment(int commentId, boolean vote) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("/api/post/comment/%1$s/vote", String.valueOf(commentId));
        String url = createDailyUrl(path);
        String json = vote ? mApi.post(url, params) : mApi.delete(url, params);
        return getGson().fromJson(json, Comment.class);
    }

    // [original json]
    public String reportComment(String userId, int reason) throws ApiException, IOException {
        // Identifies the report by user_id and a numeric reason code; no comment id is sent. The
        // raw response body is returned without parsing.
        Map<String, String> params = createParams();
        params.put("user_id", userId);
        params.put("reason", String.valueOf(reason));
        String path = "/api/report";
        String url = createDailyUrl(path);
        String json = mApi.post(url, params);
        return json;
    }

    /**
     * "platform" is overwritten with type, replacing "android" from createParams. The post id is
     * sent both in the path and as the "id" parameter.
     */
    public ShareLongWeiboResult shareLongWeibo(int postId, String type, String token, String text) throws ApiException, IOException {

        Map<String, String> params = createParams();
        params.put("id", String.valueOf(postId));
        params.put("platform", type);
        params.put("access_token", token);
        params.put("text", text);
        String path = String.format("/api/post/%1$s/share", String.valueOf(postId));
        String url = createDailyUrl(path);
        String json = mApi.post(url, params);
        return getGson().fromJson(json, ShareLongWeiboResult.class);

    }

    /**
     * Parsing is left to DailyMessage's static factory instead of the shared Gson, so the body's
     * format is handled by that model.
     */
    public DailyMessage getPushMessage() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = "/api/notifications/latest";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return DailyMessage.fromDoubanPull(json);
    }


    /**
     * With no css_ver parameter this asks /api/app_css for its default stylesheet; getVersionCSS
     * differs only by adding css_ver.
     */
    public RemoteCSS getLatestCSS() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = "/api/app_css";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, RemoteCSS.class);
    }

    public RemoteCSS getVersionCSS(int version) throws ApiException, IOException {
        Map<String, String> params = createParams();
        params.put("css_ver", String.valueOf(version));
        String path = "/api/app_css";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, RemoteCSS.class);
    }

    /**
     * Parsing is left to OnlineConfig.from instead of Gson.
     */
    public OnlineConfig getOnlineConfig() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = "/api/config";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return OnlineConfig.from(json);
    }

    /**
     * A POST carrying only the common parameters; the raw response body is returned unparsed.
     */
    public String mergeDeviceData() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = "/api/user/merge";
        String url = createDailyUrl(path);
        String json = mApi.post(url, params);
        return json;
    }

    // [device]
    public String registerDevice(String apiKey, String deviceId) throws ApiException, IOException {
        // Registering is a POST and unregistering is a DELETE to the same /api/device path, each
        // using createDeviceParams.
        String path = "/api/device";
        String url = createDailyUrl(path);
        String json = mApi.post(url, createDeviceParams(apiKey, deviceId));
        return json;
    }

    // [device]
    public String unregisterDevice(String apiKey, String deviceId) throws ApiException, IOException {
        String path = "/api/device";
        String url = createDailyUrl(path);
        String json = mApi.delete(url, createDeviceParams(apiKey, deviceId));
        return json;
    }

    public ColumnList getColumns() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = "/api/columns";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, ColumnList.class);
    }

    /**
     * %1$d formats the int id straight into the path.
     */
    public Column getColumn(int columnId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("/api/column/%1$d", columnId);
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Column.class);
    }

    public Promotion getPromotion() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = "/api/promotion";
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Promotion.class);
    }

    /**
     * The page value is sent under the "start" key, not "page". since and max are checked with
     * isNotEmpty, so an empty string is skipped as well as null, unlike the null-only checks in
     * the stream methods.
     */
    public Authors getSubscribedAuthors(int count, int page, String since, String max) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (page > 0) {
            params.put("start", String.valueOf(page));
        }
        if (StringUtils.isNotEmpty(since)) {
            params.put("since_id", since);
        }
        if (StringUtils.isNotEmpty(max)) {
            params.put("max_id", max);
        }

        String url = createDailyUrl("/api/auth_authors/followings");
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Authors.class);
    }

    public Authors getFeaturedAuthors() throws ApiException, IOException {
        Map<String, String> params = createParams();
        String url = createDailyUrl("/api/auth_authors/rec");
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Authors.class);
    }

    /**
     * Like the other list calls, count and start are sent only when positive.
     */
    public Authors getVerifiedAuthors(int count, int start) throws ApiException, IOException {
        Map<String, String> params = createParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        String url = createDailyUrl("/api/auth_authors/all");
        String json = mApi.get(url, params);
        return getGson().fromJson(json, Authors.class);
    }

    public UserProfile getUserProfile(String userId) throws ApiException, IOException {
        Map<String, String> params = createParams();
        String path = String.format("api/user/%1$s/profile", userId);
        String url = createDailyUrl(path);
        String json = mApi.get(url, params);
        return getGson().fromJson(json, UserProfile.class);
    }

    public UserProfile follow(String userId) throws ApiException, IOException {
        // Rejects an empty userId before any parameters are built or any request is sent; unfollow
        // makes the same check.
        AssertUtils.notEmpty(userId);
        Map<String, String> params = createParams();
        String path = String.format("/api/user/%1$s/follow", userId);
        String url = createDailyUrl(path);
        String json = mApi.post(url, params);
        return getGson().fromJson(json, UserProfile.class);
    }

    /**
     * Same path as follow, but DELETE removes the follow; both return the updated UserProfile.
     */
    public UserProfile unfollow(String userId) throws ApiException, IOException {
        AssertUtils.notEmpty(userId);
        Map<String, String> params = createParams();
        String path = String.format("/api/user/%1$s/follow", userId);
        String url = createDailyUrl(path);
        String json = mApi.delete(url, params);
        return getGson().fromJson(json, UserProfile.class);
    }

    /**
     * Starts from the common parameters, so the "apikey" taken from mApi is replaced by the apiKey
     * argument because both use the same key.
     */
    private Map<String, String> createDeviceParams(String apiKey, String deviceId) {
        Map<String, String> params = createParams();
        params.put("apikey", apiKey);
        params.put("device_id", deviceId);
        return params;
    }

    // a custom host is reached over plain http, the default host over https
    private String createDailyUrl(String uri) {
        // An empty custom host counts the same as an unset one, so setCustomHost("") brings back
        // the default host and https.
        String host = StringUtils.isEmpty(mCustomHost) ? mHost : mCustomHost;
        boolean https = StringUtils.isEmpty(mCustomHost);
        String url = createUrl(host, uri, https);
        return url;
    }


    /**
     * Returns a new HashMap on every call, so a caller's additions never leak into other requests.
     * Keys that callers put later replace these defaults, as checkVersion and shareLongWeibo do
     * with "platform". app_version is a fixed literal here, not taken from mVersion.
     */
    public Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(mVersion));
        params.put("apikey", mApi.getApiKey());
        params.put("platform", "android");
        params.put("app_channel", MainApp.getDoubanChannel());
        params.put("app_version", "1.7.7");
        // Reads mDebugMode through isDebugMode at request time, so toggling debug mode affects the
        // next request built.
        if (isDebugMode()) {
            params.put("app_debug", String.valueOf(true));
        }
        return params;
    }

    private static String createUrl(String host, String path, boolean https) {
        StringBuilder sb = new StringBuilder();
        if (https) {
            sb.append("https://");
        } else {
            sb.append("http://");
        }
        sb.append(host);
        if (!path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        return sb.toString();
    }
}
