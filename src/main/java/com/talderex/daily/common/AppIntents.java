/*
 * Holds the string keys the app uses for intent actions, a URI scheme and host, and intent extras.
 * Most action and extra keys are built by prepending ACTION_PREFIX or EXTRA_PREFIX to a name, so
 * they share the app's package namespace. WelcomeActivity reads ACTION_DOUBAN_DAILY, EXTRA_PUSH
 * and EXTRA_DATA. All are compile-time constants, so callers embed the values and need recompiling
 * when one changes.
 */
package com.talderex.daily.common;

/**
 * 应用相关常量定义
 *
 */
public class AppIntents {

    //-----------------------------------------------------------------
    // API Related
    //-----------------------------------------------------------------
    public static final String ACTION_DOUBAN_DAILY = "com.talderex.daily";
    public static final String ACTION_DOUBAN_FM = "com.talderex.radio";
    public static final String ACTION_DOUBAN_MOVIE = "com.talderex.movie";
    public static final String ACTION_DOUBAN_EVENT = "com.talderex.event";
    public static final String ACTION_DOUBAN_GROUP = "com.talderex.group";
    public static final String ACTION_DOUBAN_SHUO = "com.talderex.shuo";
    public static final String ACTION_DOUBAN_READ = "com.talderex.book.reader";
    public static final String ACTION_DOUBAN_ONLINE = "com.talderex.online";


    /**
     * Also serves as the registration callback scheme through Constants.REGISTER_ACTIVATED_SCHEME
     * and as a query value in Constants.REGISTER_URL, so changing it changes both.
     */
    public static final String APP_SCHEMA = "doubandaily";
    public static final String APP_HOST_HOME = "home";

    public static final String ACTION_PREFIX = "com.talderex.daily.action.";
    /**
     * Each alarm action is the prefix plus its own name, e.g. ACTION_ALARM_CANCEL is
     * "com.talderex.daily.action.ACTION_ALARM_CANCEL"; the concatenation happens at compile time.
     */
    public static final String ACTION_ALARM_CLEAR_IMAGE_CACHE = ACTION_PREFIX + "ACTION_ALARM_CLEAR_IMAGE_CACHE";
    public static final String ACTION_ALARM_CLEAR_DATA_CACHE = ACTION_PREFIX + "ACTION_ALARM_CLEAR_DATA_CACHE";
    public static final String ACTION_ALARM_PULL_MESSAGE = ACTION_PREFIX + "ACTION_ALARM_PULL_MESSAGE";
    public static final String ACTION_ALARM_CANCEL = ACTION_PREFIX + "ACTION_ALARM_CANCEL";
    public static final String ACTION_ALARM_OFFLINE_CHECK = ACTION_PREFIX + "ACTION_ALARM_OFFLINE_CHECK";
    public static final String ACTION_ALARM_ONLINE_CONFIG = ACTION_PREFIX + "ACTION_ALARM_ONLINE_CONFIG";

    //-----------------------------------------------------------------
    // intent extras for this app
    //-----------------------------------------------------------------

    public static final String EXTRA_PREFIX = "com.talderex.daily.extra.";
    /**
     * Extra keys are matched exactly, so the full prefixed string must be the same on the sending
     * and the receiving side.
     */
    public static final String EXTRA_VERSION = EXTRA_PREFIX + "VERSION";


    public static final String EXTRA_CODE = EXTRA_PREFIX + "CODE";
    public static final String EXTRA_TEXT = EXTRA_PREFIX + "TEXT";
    public static final String EXTRA_DATA = EXTRA_PREFIX + "DATA";
    public static final String EXTRA_BOOLEAN = EXTRA_PREFIX + "BOOLEAN";
    public static final String EXTRA_KEY2 = EXTRA_PREFIX + "KEY2";
    public static final String EXTRA_KEY = EXTRA_PREFIX + "KEY";

    public static final String EXTRA_FROM = EXTRA_PREFIX + "FROM";
    public static final String EXTRA_START = EXTRA_PREFIX + "START";
    public static final String EXTRA_COUNT = EXTRA_PREFIX + "COUNT";
    public static final String EXTRA_INDEX = EXTRA_PREFIX + "INDEX";
    public static final String EXTRA_VALUE = EXTRA_PREFIX + "VALUE";
    public static final String EXTRA_SUBJECT = EXTRA_PREFIX + "SUBJECT";
    public static final String EXTRA_URL = EXTRA_PREFIX + "URL";
    public static final String EXTRA_PATH = EXTRA_PREFIX + "PATH";
    public static final String EXTRA_ID = EXTRA_PREFIX + "ID";
    public static final String EXTRA_SINCE_ID = EXTRA_PREFIX + "SINCE_ID";
    public static final String EXTRA_MAX_ID = EXTRA_PREFIX + "MAX_ID";
    /**
     * Unlike its neighbours this suffix is lower case, giving "com.talderex.daily.extra.cmd";
     * Bundle keys are case-sensitive.
     */
    public static final String EXTRA_CMD = EXTRA_PREFIX + "cmd";

    public static final String EXTRA_RELOAD = EXTRA_PREFIX + "RELOAD";
    public static final String EXTRA_TYPE = EXTRA_PREFIX + "TYPE";
    /**
     * The value repeats the word, so the key is "com.talderex.daily.extra.EXTRA_FLAGS", not one
     * ending in ".FLAGS"; EXTRA_CID and EXTRA_UID follow the same pattern.
     */
    public static final String EXTRA_FLAGS = EXTRA_PREFIX + "EXTRA_FLAGS";

    public static final String EXTRA_CID = EXTRA_PREFIX + "EXTRA_CID";
    public static final String EXTRA_UID = EXTRA_PREFIX + "EXTRA_UID";

    /**
     * WelcomeActivity.handlePush reads this as a boolean defaulting to false, and only when it is
     * true reads the DailyMessage under EXTRA_DATA.
     */
    public static final String EXTRA_PUSH = EXTRA_PREFIX + "PUSH";

    public static final String EXTRA_THEME = EXTRA_PREFIX + "THEME";
    public static final String EXTRA_MODE = EXTRA_PREFIX + "MODE";

    public static final String EXTRA_KEYWORD = EXTRA_PREFIX + "KEYWORD";

    public static final String EXTRA_MESSAGE = EXTRA_PREFIX + "MESSAGE";
    public static final String EXTRA_IGNORE_CACHE = EXTRA_PREFIX + "IGNORE_CACHE";

    /**
     * These four keys carry no prefix, so they are exactly the bare strings shown.
     */
    public static final String EXTRA_REC_TITLE = "rec_title";
    public static final String EXTRA_REC_URL = "rec_url";
    public static final String EXTRA_REC_POST_ID = "rec_post_id";
    public static final String EXTRA_REC_DOUBAN = "rec_douban";


}
