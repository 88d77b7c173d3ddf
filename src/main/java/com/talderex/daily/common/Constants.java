/*
 * Collects fixed values shared across the app: file naming, request metadata, web and store URL
 * formats, HTTP header names, channel names, timeouts and millisecond durations. Several format
 * strings use positional placeholders meant for String.format. Some values are tied to others,
 * such as the activation scheme, which reuses AppIntents.APP_SCHEMA.
 */
package com.talderex.daily.common;

/**
 * 应用相关常量定义
 *
 */
public class Constants {

    public static final String EMPTY_STRING = "";

    public static final String NO_MEDIA = ".nomedia";

    // 非加密常量
    public static final String IMAGE_PREFIX = "IMG_";
    public static final String IMAGE_SUFFIX = ".jpg";

    public static final int REQUEST_REGISTER = 0x79;

    public static final String DOUBAN_MEDIA = "Douban";
    public static final String PACKAGE_NAME = "com.talderex.daily";
    //-----------------------------------------------------------------
    // API related
    //-----------------------------------------------------------------
    public static final String APP_NAME = "daily_android";
    public static final int API_VERSION = 6;
    public static final int VERSION_PLATFORM = 1;
    public static final String VERSION_RELEASE_TYPE = "3";

    // 豆瓣开放平台相关常量
    public static final String API_HOST = "api.talderex.com";
    public static final String REDIRECT_URI = "http://www.talderex.com/";


    /**
     * After compile-time concatenation the app name and scheme are fixed in, and four positional
     * slots remain: %1$s to %4$s fill the app_version, did, market and page parameters in that
     * order.
     */
    public static final String REGISTER_URL = "http://www.talderex.com/accounts/register" //
            + "?app_name=" + APP_NAME //
            + "&schema=" + AppIntents.APP_SCHEMA //
            + "&app_version=%1$s" //
            + "&did=%2$s" //
            + "&market=%3$s" //
            + "&page=%4$s";
    public static final String RESET_PASSWORD_URL = "https://www.talderex.com/accounts/resetpassword" //
            + "?app_name=" + APP_NAME;

    /**
     * WelcomeActivity compares an incoming Uri scheme with this value, so it must stay equal to
     * AppIntents.APP_SCHEMA.
     */
    public static final String REGISTER_ACTIVATED_SCHEME = AppIntents.APP_SCHEMA;
    public static final String REGISTER_ACTIVATED_HOST = "activated";
    public static final String REGISTER_LOGIN_CODE = "login_code";

    /**
     * 500 * 3 gives 1500 ms.
     */
    public static final long TIME_PROGRESS_MIN_MS = 500 * 3;

    /**
     * %1$s takes the package id of the app the store page is for, such as PACKAGE_NAME.
     */
    public static final String GOOGLE_PLAY_FORMAT = "https://play.google.com/store/apps/details?id=%1$s";

    // 10s
    public static final int CONNECT_TIMEOUT = 10000;
    // 30s
    public static final int READ_TIMEOUT = 30000;

    // 10s
    public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    // 20s
    public static final int DEFAULT_READ_TIMEOUT = 20000;

    public static final int DEFAULT_START = 0;
    public static final int DEFAULT_COUNT = 20;

    /* Amazon Market Related */
    public static final String AMAZON_CHANNEL_NAME = "amazon_market";
    public static final String AMAZON_APP_STORE_WEB_FORMAT = //
            "http://www.amazon.com/gp/mas/dl/android?p=%1$s";
    public static final String AMAZON_APP_STORE_FORMAT = "amzn://apps/android?p=%1$s";


    public static final String OAUTH2_HEADER = "Authorization";
    /**
     * Formatting with a token gives "Bearer " followed by the token, the value form for the
     * OAUTH2_HEADER name.
     */
    public static final String OAUTH2_BEARER_FORMAT = "Bearer %1$s";

    public static final String ENC_KEY = "YOUR_ENC_KEY";
    public static final String ENC_SECRET = "YOUR_ENC_SECRET";

    public static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";

    public static final String OAUTH2_REDIRECT_URL = "https://www.talderex.com/accounts/auth2_redir";

    /**
     * Compared exactly against MainApp.getDoubanChannel() in WelcomeActivity's market lookups;
     * case matters, and MARKET_91 alone uses a lower-case "market".
     */
    public static final String MARKET_BAIDU = "Baidu_Market";
    public static final String MARKET_UNICOM = "Unicom_Market";
    public static final String MARKET_360 = "360_Market";
    public static final String MARKET_91 = "91_market";
    public static final String MARKET_LENOVO = "Lenovo_Market";
    public static final String MARKET_HIAPK = "Hiapk_Market";
    public static final String MARKET_HUAWEI = "Huawei_Market";

    public static final String MARKET_TEST = "DoubanTest";


    public static final int SEARCH_RESULTS_MAX = 100;


    /**
     * The trailing L makes the last multiplication long: 7 * 86400 is 604800 as an int, then *
     * 1000L gives 604,800,000 ms.
     */
    public static final long TIME_WEEK = 7 * 86400 * 1000L;
    public static final long TIME_DAY = 86400 * 1000L;
    public static final long TIME_HALF_DAY = 43200 * 1000L;
    public static final long TIME_HOUR = 3600 * 1000L;
    public static final long TIME_HALF_HOUR = 1800 * 1000L;
    public static final long TIME_MINUTE = 60 * 1000L;
    public static final long TIME_SECOND = 1000L;
    /**
     * Equal to TIME_HALF_HOUR, that is 1800 * 1000 = 1,800,000 ms.
     */
    public static final long DATA_UPDATE_EXPIRE_TIME = TIME_HALF_HOUR;
    public static final int LIKE_STREAM_CACHE_COUNT = 40;
    public static final String LIKE_STREAM_DATE_TEXT = "2000-01-01";

    // headers
    public static final String HEADER_API_KEY = "X-API-KEY";
    public static final String HEADER_API_VERSION = "X-API-VERSION";
    public static final String HEADER_APP_VERSION = "X-APP-VERSION";
    public static final String HEADER_APP_CHANNEL = "X-APP-CHANNEL";
    public static final String HEADER_UDID = "X-UDID";
    public static final String HEADER_PLATFORM = "X-PLATFORM";


}
