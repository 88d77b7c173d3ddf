/*
 * Sends each analytics call in the app to two trackers at once, the MobileStat client and Umeng's
 * MobclickAgent, so a caller names an event only once. The string constants are the event ids,
 * plus the FROM_ source tags that callers pass in. The typed helpers turn columns, ids and sources
 * into a short label of semicolon-separated key:value pairs such as k:, s:, w:, t: and l:. Most
 * helpers go through the two onEvent overloads. The navigation, search, profile and web-link
 * helpers instead send the full label only to MobileStat and a single raw field to MobclickAgent.
 */
package com.talderex.daily.util;

import android.content.Context;

import com.talderex.amonsul.MobileStat;
import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.push.PushClient;
import com.mcxiaoke.packer.helper.PackerNg;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import jodd.datetime.JDateTime;

/**
 * Final with a private constructor, so the class only holds static constants and static methods
 * and is never instantiated.
 */
public final class StatUtils {

    static final boolean DEBUG = false;

    /**
     * Event ids passed as the first argument to both trackers. The string value, not the Java
     * name, is what the trackers record, so changing a value starts a separate event in the
     * reports.
     */
    public static final String EVENT_OFFLINE_AUTO = "offline_auto";
    public static final String EVENT_POST_LIKE = "post_like";
    public static final String EVENT_POST_UNLIKE = "post_unlike";
    public static final String EVENT_POST_READ_START = "post_read_start";
    public static final String EVENT_POST_READ_END = "post_read_end";
    public static final String EVENT_POST_READ_QUIT = "post_read_quit";
    public static final String EVENT_POST_READ_BREAK = "post_read_break";

    /**
     * These push ids are private, so they can only be sent through the push helpers further down,
     * each of which fixes the label shape.
     */
    private static final String EVENT_PUSH_CLEAR_RECEIVED = "push_clear_received";
    private static final String EVENT_PUSH_DELETE_RECEIVED = "push_delete_received";
    private static final String EVENT_PUSH_POST_CLICKED = "push_post_accept";
    private static final String EVENT_PUSH_POST_RECEIVED = "push_post_received";
    private static final String EVENT_PUSH_INFO_RECEIVED = "push_info_received";
    public static final String EVENT_PUSH_RECEIVED_RAW = "push_received_raw";
    private static final String EVENT_PUSH_RECEIVED_DISTINCT = "push_received";

    /**
     * Provider-specific ids. onPushReceivedRaw picks one of them from the provider code on a
     * DailyMessage.
     */
    public static final String EVENT_PUSH_TYPE_UMENG = "msg_umeng_push";
    public static final String EVENT_PUSH_TYPE_PULL = "msg_app_pull";
    public static final String EVENT_PUSH_TYPE_PUSH = "msg_douban_push";

    public static final String EVENT_INVALID_PUSH = "push_invalid";
    public static final String EVENT_DEBUG_PUSH = "push_invalid";
    public static final String EVENT_TEST_PUSH = "push_test";
    public static final String EVENT_PULL_MESSAGE = "pull_message";

    public static final String EVENT_COMMENT_VIEW = "comment_view";
    public static final String EVENT_COMMENT_SEND = "comment_send";
    public static final String EVENT_COMMENT_REPLY = "comment_reply";
    public static final String EVENT_COMMENT_DELETE = "comment_delete";
    public static final String EVENT_COMMENT_VOTE_UP = "comment_vote_up";
    public static final String EVENT_COMMENT_VOTE_DOWN = "comment_vote_down";

    public static final String EVENT_NOTIFICATIONS_OPEN = "notifications_open";

    public static final String EVENT_OFFLINE_MANUAL = "offline_manual";
    public static final String EVENT_SETTING_CLEAR_CACHE = "setting_clear_cache";
    public static final String EVENT_SETTING_FONT_SIZE = "setting_font_size";
    public static final String EVENT_SETTING_PUSH_OFF = "setting_push_off";
    public static final String EVENT_PULL_ONLINE_CONFIG = "pull_online_config";
    public static final String EVENT_UPDATE_ONLINE_CONFIG = "update_online_config";
    public static final String EVENT_UPDATE_REMOTE_CSS = "update_remote_css";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_LOGOUT = "logout";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_RESET_PASSWORD = "reset_password";
    public static final String EVENT_FEEDBACK = "feedback";

    public static final String EVENT_PAGE_NAV_OPEN = "page_nav_open";
    // nav
    public static final String EVENT_PAGE_CURRENT = "page_current";
    public static final String EVENT_PAGE_PAST = "page_past";
    public static final String EVENT_PAGE_LIKE = "page_like";
    public static final String EVENT_PAGE_AUTHORS = "page_authors";
    public static final String EVENT_PAGE_COLUMNS = "page_columns";
    public static final String EVENT_PAGE_SUBSCRIPTION = "page_subscription";
    public static final String EVENT_COLUMN_OPEN = "column_open";
    public static final String EVENT_AUTHOR_STREAM_OPEN = "author_stream_open";

    public static final String EVENT_SEARCH_AUTHORS_OPEN = "search_authors_open";
    public static final String EVENT_SEARCH_STREAM_OPEN = "search_stream_open";
    public static final String EVENT_SEARCH_SUBMIT = "search_submit";
    public static final String EVENT_SEARCH_SWITCH = "search_switch";
    public static final String EVENT_SEARCH_HISTORY_CLICK = "search_history_click";
    public static final String EVENT_SEARCH_OPEN = "search_open";

    public static final String EVENT_PROMOTION_SHOW = "promotion_show";
    public static final String EVENT_PROMOTION_CLOSE = "promotion_close";
    public static final String EVENT_PROMOTION_CLICK = "promotion_click";

    public static final String EVENT_SHARE_TO_WEIBO = "share_to_weibo";
    public static final String EVENT_SHARE_TO_DOUBAN = "share_to_douban";
    public static final String EVENT_SHARE_TO_WEIBO_OK = "share_to_weibo_ok";
    public static final String EVENT_SHARE_TO_DOUBAN_OK = "share_to_douban_ok";
    public static final String EVENT_SHARE_TO_WEIXIN_MAIN = "share_weixin_main";
    public static final String EVENT_SHARE_TO_WEIXIN_TIMELINE = "share_weixin_timeline";
    public static final String EVENT_SHARE_TO_WEIXIN_MAIN_OK = "share_weixin_main_ok";
    public static final String EVENT_SHARE_TO_WEIXIN_TIMELINE_OK = "share_weixin_timeline_ok";
    public static final String EVENT_POST_SHARE = "post_share";

    public static final String EVENT_USER_FOLLOW = "user_follow";
    public static final String EVENT_USER_UNFOLLOW = "user_unfollow";
    public static final String EVENT_USER_PROFILE = "user_profile";

    public static final String EVENT_WEB_URL_CLICK = "web_url_click";
    public static final String EVENT_POST_ORIGINAL_URL = "post_original_url";
    public static final String EVENT_POST_PREV_PAGE = "post_prev_page";
    public static final String EVENT_POST_NEXT_PAGE = "post_next_page";


    /**
     * Source tags passed as the from or id argument of the post and navigation helpers. They end
     * up after s: in the label, for example k:3;s:list_past;l:0 for a post opened from the past
     * list.
     */
    public static final String COLUMN_FROM_COLUMN_LIST = "column_list";

    public static final String EVENT_AUTO_VERSION_CHECK = "auto_version_check";
    public static final String EVENT_SETTING_VERSION_CHECK = "setting_version_check";


    public static final String FROM_NOTIFICATION = "notification";
    public static final String FROM_PUSH = "push";
    public static final String FROM_LIST_CURRENT = "list_current";
    public static final String FROM_LIST_PAST = "list_past";
    public static final String FROM_LIST_LIKES = "list_likes";
    public static final String FROM_LIST_COLUMN = "list_column";
    public static final String FROM_AUTHOR_PROFILE = "list_author";
    public static final String FROM_AUTHOR_SUBSCRIBED = "author_subscribed";
    public static final String FROM_AUTHOR_ALL = "author_all";
    public static final String FROM_AUTHOR_REC = "author_rec";
    public static final String FROM_PAGE_BOTTOM = "page_bottom";
    public static final String FROM_PAGE_TOP = "page_top";
    public static final String FROM_SEARCH = "search";
    public static final String FROM_POST = "post";
    public static final String FROM_MY_ACCOUNT = "my_account";
    public static final String FROM_COMMENTS = "comments";
    public static final String FROM_OUTSIDE = "outside";
    public static final String FROM_UNKNOWN = "unknown";

    private static final String TAG = StatUtils.class.getSimpleName();

    private StatUtils() {

    }

    /**
     * Only MobileStat gets the debug flag; MobclickAgent's settings are not changed here.
     */
    public static void setDebugMode(boolean debug) {
        MobileStat.setDebug(debug);
    }

    /**
     * Reads the market channel that PackerNg stores in the installed package and hands the same
     * string to both trackers, so their per-channel reports split the same way.
     */
    public static void setChannel(Context context) {
        String market = PackerNg.getMarket(context);
        MobileStat.setAppChannel(market);
        AnalyticsConfig.setChannel(market);
    }

    /**
     * Only MobileStat is initialised with the user id. MobclickAgent gets no user id from this
     * class.
     */
    public static void init(Context context, long userId) {
        MobileStat.init(context, userId);
    }

    /**
     * Forwards a screen resume to both trackers. The className argument is not passed on, so each
     * tracker identifies the screen from the Context alone.
     */
    public static void onResume(Context context, String className) {
        MobileStat.onResume(context);
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context, String className) {
        MobileStat.onPause(context);
        MobclickAgent.onPause(context);
    }

    /**
     * Central fan-out used by most helpers: the same id reaches MobileStat first and then
     * MobclickAgent, with no label.
     */
    public static void onEvent(Context context, String eventId) {
        MobileStat.onEvent(context, eventId);
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobileStat.onEvent(context, eventId, label);
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * MobclickAgent measures a duration between onEventBegin and onEventEnd calls that share an
     * eventId, so callers must end with the exact id they began with.
     */
    public static void onEventBegin(Context context, String eventId) {
        MobileStat.onEventBegin(context, eventId);
        MobclickAgent.onEventBegin(context, eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        MobileStat.onEventEnd(context, eventId);
        MobclickAgent.onEventEnd(context, eventId);
    }

    /**
     * Builds a label from the active user id and the throwable's toString(). For example, user 42
     * and an IOException("timeout") give UserId:42 Error:java.io.IOException: timeout. A null
     * throwable leaves the text after Error: empty instead of failing.
     */
    public static void onError(Context context, String eventId, Throwable e) {
        final StringBuilder sb = new StringBuilder();
        sb.append("UserId:").append(MainApp.get().getActiveIdStr());
        sb.append(" Error:").append(e == null ? "" : e.toString());
        MobileStat.onEvent(context, eventId, sb.toString());
        MobclickAgent.onEvent(context, eventId, sb.toString());
    }

    /**
     * Binding comes first, so the login event is sent after MobileStat already holds the new user
     * id.
     */
    public static void onLogin(Context context, long userId) {
        MobileStat.onBind(context, userId);
        StatUtils.onEvent(context, StatUtils.EVENT_LOGIN);
    }

    /**
     * Unbinding happens before the logout event is sent, so MobileStat sends that event after the
     * user is removed.
     */
    public static void onLogout(Context context) {
        MobileStat.unBind(context);
        StatUtils.onEvent(context, StatUtils.EVENT_LOGOUT);
    }

    public static void onPostLikeEvent(Context context, int column, String from) {
        onPostEvent(context, EVENT_POST_LIKE, column, from, 0);
    }

    public static void onPostUnlikeEvent(Context context, int column, String from) {
        onPostEvent(context, EVENT_POST_UNLIKE, column, from, 0);
    }

    public static void onPostStartEvent(Context context, int column, String from) {
        onPostEvent(context, EVENT_POST_READ_START, column, from, 0);
    }

    public static void onPostEndEvent(Context context, int column, String from) {
        onPostEvent(context, EVENT_POST_READ_END, column, from, 0);
    }

    /**
     * Only the quit and break events carry a caller-supplied time in the l: field. The other post
     * helpers send 0 there.
     */
    public static void onPostQuitEvent(Context context, int column, String from, long time) {
        onPostEvent(context, EVENT_POST_READ_QUIT, column, from, time);
    }

    public static void onPostBreakEvent(Context context, int column, String from, long time) {
        onPostEvent(context, EVENT_POST_READ_BREAK, column, from, time);
    }

    public static void onPostNextEvent(Context context, int column, String from) {
        onPostEvent(context, StatUtils.EVENT_POST_NEXT_PAGE, column, from, 0);
    }

    /**
     * Shared formatter for all post reading and liking events. Column 3, from "push" and time 0
     * give the label k:3;s:push;l:0, which both trackers receive through onEvent.
     */
    private static void onPostEvent(Context context, String event, int column, String from, long time) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        sb.append("s:").append(from).append(";");
        sb.append("l:").append(time);
        onEvent(context, event, sb.toString());
    }

    /**
     * The label ends with a trailing semicolon, unlike onPostEvent. Column 3 and target "weibo"
     * give k:3;t:weibo;.
     */
    public static void onPostShareEvent(Context context, int column, String target) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        sb.append("t:").append(target).append(";");
        onEvent(context, EVENT_POST_SHARE, sb.toString());
    }

    // push ---

    public static void onPushReceivedDistinct(Context context, int type) {
        // The provider type is sent as its decimal text, for example "2", under one id for all
        // providers.
        onEvent(context, StatUtils.EVENT_PUSH_RECEIVED_DISTINCT, String.valueOf(type));
    }

    /**
     * A recognised provider code sends two events: the provider-specific one, then
     * push_received_raw. A code that matches no case sends only push_received_raw.
     */
    public static void onPushReceivedRaw(Context context, int type) {
        // type: 0 = douban push, 1 = app pull, 2 = umeng push
        switch (type) {
            case DailyMessage.PROVIDER_DOUBAN_PUSH:
                onEvent(context, StatUtils.EVENT_PUSH_TYPE_PUSH);
                break;
            case DailyMessage.PROVIDER_DOUBAN_PULL:
                onEvent(context, StatUtils.EVENT_PUSH_TYPE_PULL);
                break;
            case DailyMessage.PROVIDER_UMENG_PUSH:
                onEvent(context, StatUtils.EVENT_PUSH_TYPE_UMENG);
                break;
        }
        // Sent for every type, so its count is the total across all providers.
        onEvent(context, StatUtils.EVENT_PUSH_RECEIVED_RAW);
    }

    public static void onPushDeleteReceivedEvent(Context context, int id) {
        StatUtils.onEvent(context, EVENT_PUSH_DELETE_RECEIVED, String.valueOf(id));
    }

    public static void onPushClearReceivedEvent(Context context, int id) {
        StatUtils.onEvent(context, EVENT_PUSH_CLEAR_RECEIVED, String.valueOf(id));
    }

    public static void onPushInfoReceivedEvent(Context context, int id) {
        StatUtils.onEvent(context, EVENT_PUSH_INFO_RECEIVED, String.valueOf(id));
    }

    /**
     * Same k: shape as the post labels but with only the column, for example k:7; for column 7.
     */
    public static void onPushPostReceivedEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_PUSH_POST_RECEIVED, sb.toString());
    }

    public static void onPushPostClickedEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_PUSH_POST_CLICKED, sb.toString());
    }

    /**
     * All comment helpers below share this k:<column>; label and differ only in the event id.
     */
    public static void onCommentViewEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_COMMENT_VIEW, sb.toString());
    }

    public static void onCommentSendEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_COMMENT_SEND, sb.toString());
    }

    public static void onCommentDeleteEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_COMMENT_DELETE, sb.toString());
    }

    public static void onCommentVoteUpEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_COMMENT_VOTE_UP, sb.toString());
    }


    public static void onCommentReplyEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_COMMENT_REPLY, sb.toString());
    }

    public static void onCommentVoteDownEvent(Context context, int column) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        StatUtils.onEvent(context, EVENT_COMMENT_VOTE_DOWN, sb.toString());
    }


    public static void onNotificationsOpenEvent(Context context) {
        StatUtils.onEvent(context, EVENT_NOTIFICATIONS_OPEN);
    }

    /**
     * The label is the current hour of day from a new JDateTime, so a manual offline download at
     * 14:20 sends offline_manual with label 14. The manual flag only chooses between the manual
     * and auto ids.
     */
    public static void onOfflineEvent(Context context, boolean manual) {
        final JDateTime dateTime = new JDateTime();
        StatUtils.onEvent(context, manual ? EVENT_OFFLINE_MANUAL : EVENT_OFFLINE_AUTO,
                String.valueOf(dateTime.getHour()));
    }

    public static void onPullOnlineConfigEvent(Context context) {
        StatUtils.onEvent(context, EVENT_PULL_ONLINE_CONFIG);
    }

    /**
     * The config version is sent as its decimal text, so the reports group updates by version
     * number.
     */
    public static void onUpdateOnlineConfigEvent(Context context, int version) {
        StatUtils.onEvent(context, EVENT_UPDATE_ONLINE_CONFIG, String.valueOf(version));
    }

    public static void onUpdateRemoteCSSEvent(Context context, int version) {
        StatUtils.onEvent(context, EVENT_UPDATE_REMOTE_CSS, String.valueOf(version));
    }


    //
    //  navigation
    //

    public static void onPageNavOpenEvent(Context context, int column, String id, String page) {
        // MobileStat gets the full label, for example k:5;s:list_past;w:2 for column 5, id
        // list_past and page 2. MobclickAgent gets only the id, so it groups these opens by source
        // alone.
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        sb.append("s:").append(id).append(";");
        sb.append("w:").append(page);
        MobileStat.onEvent(context, StatUtils.EVENT_PAGE_NAV_OPEN, sb.toString());
        MobclickAgent.onEvent(context, StatUtils.EVENT_PAGE_NAV_OPEN, id);
    }

    public static void onColumnOpenEvent(Context context, int column, String id) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(column).append(";");
        sb.append("s:").append(id);
        MobileStat.onEvent(context, StatUtils.EVENT_COLUMN_OPEN, sb.toString());
        MobclickAgent.onEvent(context, StatUtils.EVENT_COLUMN_OPEN, id);
    }

    /**
     * In this label k: holds the author id, not a column number. MobclickAgent is sent only the
     * page value.
     */
    public static void onAuthorStreamOpenEvent(Context context, String id, String page, String from) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(id).append(";");
        sb.append("s:").append(page).append(";");
        sb.append("w:").append(from);
        MobileStat.onEvent(context, StatUtils.EVENT_AUTHOR_STREAM_OPEN, sb.toString());
        MobclickAgent.onEvent(context, StatUtils.EVENT_AUTHOR_STREAM_OPEN, page);
    }

    public static void onSearchAuthorsOpenEvent(Context context, String text) {
        StatUtils.onEvent(context, EVENT_SEARCH_AUTHORS_OPEN, text);
    }

    public static void onSearchStreamOpenEvent(Context context, String userId) {
        StatUtils.onEvent(context, EVENT_SEARCH_STREAM_OPEN, userId);
    }

    /**
     * The t: field is p for a post search and a for an author search, so query "tea" in post mode
     * gives t:p;w:tea for MobileStat. MobclickAgent receives the bare query.
     */
    public static void onSearchSubmitEvent(Context context, String query, boolean isPost) {
        final StringBuilder sb = new StringBuilder();
        sb.append("t:").append(isPost ? "p" : "a").append(";");
        sb.append("w:").append(query);
        MobileStat.onEvent(context, EVENT_SEARCH_SUBMIT, sb.toString());
        MobclickAgent.onEvent(context, EVENT_SEARCH_SUBMIT, query);
    }

    /**
     * Uses the same p/a letters as the t: field in onSearchSubmitEvent.
     */
    public static void onSearchSwitchEvent(Context context, boolean isPost) {
        StatUtils.onEvent(context, EVENT_SEARCH_SWITCH, isPost ? "p" : "a");
    }

    public static void onSearchHistoryClickEvent(Context context) {
        StatUtils.onEvent(context, EVENT_SEARCH_HISTORY_CLICK);
    }

    public static void onSearchOpenEvent(Context context) {
        StatUtils.onEvent(context, EVENT_SEARCH_OPEN);
    }


    /**
     * Promotion ids are sent as decimal text so show, close and click counts can be matched per
     * promotion.
     */
    public static void onPromotionShowEvent(Context context, int id) {
        StatUtils.onEvent(context, EVENT_PROMOTION_SHOW, String.valueOf(id));
    }

    public static void onPromotionCloseEvent(Context context, int id) {
        StatUtils.onEvent(context, EVENT_PROMOTION_CLOSE, String.valueOf(id));
    }

    public static void onPromotionClickEvent(Context context, int id) {
        StatUtils.onEvent(context, EVENT_PROMOTION_CLICK, String.valueOf(id));
    }

    public static void onFollowEvent(Context context, String id) {
        StatUtils.onEvent(context, EVENT_USER_FOLLOW, id);
    }

    public static void onUnfollowEvent(Context context, String id) {
        StatUtils.onEvent(context, EVENT_USER_UNFOLLOW, id);
    }

    /**
     * The source tag reaches only MobileStat; MobclickAgent counts profile views by user id alone.
     */
    public static void onUserProfileEvent(Context context, String id, String from) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(id).append(";");
        sb.append("s:").append(from);
        MobileStat.onEvent(context, EVENT_USER_PROFILE, sb.toString());
        MobclickAgent.onEvent(context, EVENT_USER_PROFILE, id);
    }

    /**
     * The URL is written last under w:, after the k: id. MobclickAgent is sent only the id, so its
     * counts don't split by address.
     */
    public static void onWebUrlClickEvent(Context context, String id, String url) {
        final StringBuilder sb = new StringBuilder();
        sb.append("k:").append(id).append(";");
        sb.append("w:").append(url);
        MobileStat.onEvent(context, EVENT_WEB_URL_CLICK, sb.toString());
        MobclickAgent.onEvent(context, EVENT_WEB_URL_CLICK, id);
    }

    public static void onWebOriginalUrlClick(Context context, int column) {
        StatUtils.onEvent(context, StatUtils.EVENT_POST_ORIGINAL_URL, String.valueOf(column));
    }


    /**
     * The label is whatever text PushClient.Helper.getRunningPushService returns for this context.
     */
    public static void onTrackRunningPushService(Context context) {
        StatUtils.onEvent(context, StatUtils.EVENT_RUNNING_PUSH_SERVICE,
                PushClient.Helper.getRunningPushService(context));
    }

    public static final String EVENT_RUNNING_PUSH_SERVICE = "running_push_service";
}
