/*
 * Routes a URL string to the best handler: another installed app through a custom intent action,
 * an in-app screen, a WebView, or a generic opener. smartOpen is the entry point; it parses the
 * scheme and host, then tries the FM app, the post screen, the profile screen and an app hand-off
 * in a fixed order, stopping at the first that reports success. The compiled Pattern constants
 * back the public match* helpers, which only extract an id group and return null or 0 when nothing
 * matches, so they also work without a Context.
 */
package com.talderex.daily.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mcxiaoke.next.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DoubanUtils {
    public static final String TAG = DoubanUtils.class.getSimpleName();
    public static final boolean DEBUG = false;

    // http://www.talderex.com
    public static final String SCHEME_HTTP = "http";
    // https://www.talderex.com
    public static final String SCHEME_HTTPS = "https";
    // file://xxxx/xxx
    public static final String SCHEME_FILE = "file";
    // doubandaily://post/11646
    public static final String SCHEME_DAILY = "doubandaily";

    public static final String DOMAIN_DOUBAN = "talderex.com";
    public static final String DOMAIN_FM = "douban.fm";

    public static final String DAILY_POST_URL_FORMAT = SCHEME_DAILY + "://post/%1$s";

    // com.talderex.daily
    public static final String ACTION_DOUBAN_DAILY = "com.talderex.daily";
    // com.talderex.radio
    public static final String ACTION_DOUBAN_FM = "com.talderex.radio";
    // com.talderex.book.reader
    public static final String ACTION_DOUBAN_READ = "com.talderex.book.reader";
    // com.talderex.frodo
    public static final String ACTION_DOUBAN_FRODO = "com.talderex.frodo";



    public static final String URL_DAILY_AUTHOR = SCHEME_DAILY + "://author/(\\d+)?/?\\??.*";
    public static final String URL_DAILY_ACTION_FOLLOW = SCHEME_DAILY + "://action/follow/(\\d+)?/?\\??.*";
    public static final String URL_DOUBAN_DAILY = "https?://moment.talderex.com/post/(\\d+)?/?\\??.*";
    /**
     * Widens the post pattern with optional api/ and private/ segments, so both the
     * api/private/post/7 path and the plain post/7 path capture 7 as group 1.
     */
    public static final String URL_DAILY_POST = "https?://moment.talderex.com/(?:api/)?(?:private/)?post/(\\d+)?/?\\??.*";
    /**
     * Group 1 is the subdomain and group 2 the user id; the trailing $ means a URL with a query
     * string after the id does not match.
     */
    public static final String URL_DOUBAN_PEOPLE = "https?://(m|book|movie|music|www).douban.com/people/([\\w\\-_\\.\\+]+)/?$";
    public static final String URL_DOUBAN_SITE = "https?://site.douban.com/(\\d+)?/?$";
    /**
     * Group 1 is the subdomain here too, so the album, photo, note and topic helpers read their id
     * from group 2.
     */
    public static final String URL_DOUBAN_ALBUM = "https?://(m|www).douban.com/photos/album/(\\d+)/?";
    public static final String URL_DOUBAN_PHOTO = "https?://(m|www).douban.com/photos/photo/(\\d+)/?";
    public static final String URL_DOUBAN_NOTE = "https?://(m|www).douban.com/note/(\\d+)/?";
    public static final String URL_DOUBAN_TOPIC = "https?://(m|www).douban.com/update/topics?/([^/]+)/?";


    /**
     * Compiled once at class load; Pattern is immutable and each call creates its own Matcher, so
     * these constants can be shared across threads.
     */
    public static final Pattern PATTERN_DAILY_AUTHOR = Pattern.compile(URL_DAILY_AUTHOR);
    public static final Pattern PATTERN_DAILY_ACTION_FOLLOW = Pattern.compile(URL_DAILY_ACTION_FOLLOW);

    public static final Pattern PATTERN_URL_DAILY = Pattern.compile(URL_DOUBAN_DAILY);
    public static final Pattern PATTERN_DAILY_POST = Pattern.compile(URL_DAILY_POST);

    public static final Pattern PATTERN_URL_PEOPLE = Pattern.compile(URL_DOUBAN_PEOPLE);
    public static final Pattern PATTERN_URL_SITE = Pattern.compile(URL_DOUBAN_SITE);

    public static final Pattern PATTERN_URL_ALBUM = Pattern.compile(URL_DOUBAN_ALBUM);
    public static final Pattern PATTERN_URL_PHOTO = Pattern.compile(URL_DOUBAN_PHOTO);
    public static final Pattern PATTERN_URL_NOTE = Pattern.compile(URL_DOUBAN_NOTE);
    public static final Pattern PATTERN_URL_TOPIC = Pattern.compile(URL_DOUBAN_TOPIC);

    private DoubanUtils() {
    }


    /**
     * Only the profile pattern is tried; any other URL returns false without starting anything.
     */
    public static boolean matchDoubanApp(final Context context, final String uriString) {
        if (matchPeople(context, uriString)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the target app by substring: moment posts go to the daily action, read.talderex.com to
     * the reader action, and everything else to the frodo action. Any exception from
     * startActivity, including a missing app, returns false so the caller can fall back.
     */
    public static boolean matchDoubanUrl(final Context context, final String uriString) {
        final Intent intent;
        if (uriString.contains("//moment.talderex.com/post/")) {
            intent = new Intent(ACTION_DOUBAN_DAILY);


        } else if(uriString.contains("//read.talderex.com/")) {
            intent = new Intent(ACTION_DOUBAN_READ);
        }else {
            intent = new Intent(ACTION_DOUBAN_FRODO);
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as the
        // application context.
        intent.setData(Uri.parse(uriString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
             return false;
        }
    }

    /**
     * 用豆瓣自己的app打开URL
     *
     * @param context   the context
     * @param uriString the url
     * @param inApp     whether open with-in app or not
     * @return true if uri is opened, otherwise false
     */
    public static boolean smartOpen(final Context context, final String uriString, boolean inApp) {
        // A null context or an empty string returns false before parsing, so Uri.parse never sees
        // null.
        if (context == null || StringUtils.isEmpty(uriString)) {
            return false;
        }
        final Uri uri = Uri.parse(uriString);
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        // Opaque or relative strings such as mailto:x or /path have no host and are rejected here
        // rather than passed to handleUrl.
        if (scheme == null || host == null) {
            return false;
        }

        if (SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme)) {
            // The host must equal DOMAIN_FM exactly; a subdomain of it falls through to the checks
            // below.
            if (DOMAIN_FM.equals(host)) {
                if (matchFM(context, uriString)) {
                    return true;
                }
                // openWebView casts the context to Activity, so callers passing inApp true must
                // supply an Activity.
                return (inApp ? openWebView(context, uriString) : handleUrl(context, uriString));
            }

            // This is a substring check, so any host containing "talderex.com" qualifies. The order
            // is: in-app post screen, then profile, then handing off to another app. The frodo
            // branch of matchDoubanUrl takes every other URL, so the fallback below runs only when
            // that intent cannot start.
            if (host.contains(DOMAIN_DOUBAN)) {
                if (matchPost(context, uriString)) {
                    return true;
                }

                if (matchPeople(context, uriString)) {
                    return true;
                }
                if (matchDoubanUrl(context, uriString)) {
                    return true;
                }

                return (inApp ? openWebView(context, uriString) : handleUrl(context, uriString));
            }

            // Reached by http or https URLs on any host that is neither DOMAIN_FM nor contains
            // DOMAIN_DOUBAN.
            return handleUrl(context, uriString);
        }
        return handleUrl(context, uriString);
    }

    /**
     * Opens the post screen only for a positive id; a matching URL without digits yields 0 and
     * returns false, so smartOpen keeps trying.
     */
    private static boolean matchPost(final Context context, final String uriString) {
        final int postId = matchPost(uriString);
        if (postId > 0) {
            UIUtils.showPageNavFromOutSide(context, String.valueOf(postId));
            return true;
        }
        return false;
    }

    /**
     * find() searches anywhere in the string rather than requiring a full match, so text before or
     * after the URL is allowed.
     */
    public static int matchPost(final String uri) {
        final Matcher matcher = PATTERN_DAILY_POST.matcher(uri);
        if (matcher.find()) {
            int postId = 0;
            final String id = matcher.group(1);
            // the id group is optional in the pattern
            if (id != null) {
                // A digit run beyond the int range makes parseInt throw NumberFormatException,
                // which is not caught here and reaches the caller.
                postId = Integer.parseInt(id);
            }
            return postId;
        }
        return 0;
    }

    /**
     * Returns the id as a string and uses the narrower pattern without the api/ or private/
     * segments; a match with no digits returns null.
     */
    public static String matchDaily(final String uri) {
        final Matcher matcher = PATTERN_URL_DAILY.matcher(uri);
        if (matcher.find()) {
            final String postId = matcher.group(1);
            return postId;
        }
        return null;
    }

    private static boolean matchAuthor(final Context context, final String uriString) {
        String userId = matchPeople(uriString);
        if (StringUtils.isNotEmpty(userId)) {
            UIUtils.showAuthorStream((Activity) context, userId, StatUtils.FROM_POST,null);
            return true;
        }
        return false;
    }

    public static String matchActionFollow(final String uriString) {
        final Matcher matcher = PATTERN_DAILY_ACTION_FOLLOW.matcher(uriString);
        if (matcher.find()) {
            final String userId = matcher.group(1);
            return userId;
        }
        return null;
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
     * smartOpen reaches this for any matching URL regardless of inApp.
     */
    private static boolean matchPeople(final Context context, final String uriString) {
        String userId = matchPeople(uriString);
        if (StringUtils.isNotEmpty(userId)) {
            UIUtils.showUserProfile((Activity) context, userId, StatUtils.FROM_POST);
            return true;
        }
        return false;
    }

    /**
     * For a people URL on the book subdomain with id abc_1 this returns abc_1; group 1 would be
     * the subdomain instead.
     */
    public static String matchPeople(final String uri) {
        final Matcher matcher = PATTERN_URL_PEOPLE.matcher(uri);
        if (matcher.find()) {
            final String userId = matcher.group(2);
            return userId;
        }
        return null;
    }

    /**
     * The pattern ends with $, so nothing may follow the optional slash; a match without digits
     * returns null.
     */
    public static String matchSite(final String uri) {
        final Matcher matcher = PATTERN_URL_SITE.matcher(uri);
        if (matcher.find()) {
            final String userId = matcher.group(1);
            return userId;
        }
        return null;
    }

    public static String matchAlbum(final String uri) {
        final Matcher matcher = PATTERN_URL_ALBUM.matcher(uri);
        if (matcher.find()) {
            final String userId = matcher.group(2);
            return userId;
        }
        return null;
    }

    public static String matchPhoto(final String uri) {
        final Matcher matcher = PATTERN_URL_PHOTO.matcher(uri);
        if (matcher.find()) {
            final String userId = matcher.group(2);
            return userId;
        }
        return null;
    }

    public static String matchNote(final String uri) {
        final Matcher matcher = PATTERN_URL_NOTE.matcher(uri);
        if (matcher.find()) {
            final String noteId = matcher.group(2);
            return noteId;
        }
        return null;
    }

    private static boolean matchAlbum(final Context context, final String uriString) {
        String userId = matchAlbum(uriString);
        if (StringUtils.isNotEmpty(userId)) {
            return false;
        }
        return false;
    }

    private static boolean matchPhoto(final Context context, final String uriString) {
        String userId = matchPhoto(uriString);
        if (StringUtils.isNotEmpty(userId)) {
            return false;
        }
        return false;
    }

    /**
     * Only ActivityNotFoundException is caught, so other failures from startActivity propagate,
     * whereas matchDoubanUrl catches every Exception.
     */
    private static boolean matchFM(final Context context, final String uriString) {
        Intent intent = new Intent(ACTION_DOUBAN_FM);
        intent.setData(Uri.parse(uriString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {

        }
        return false;
    }

    /**
     * Reports success as soon as the WebView screen is requested.
     */
    private static boolean openWebView(final Context context, final String uriString) {
        UIUtils.showWebView((Activity) context, uriString, null);
        return true;
    }

    /**
     * This result is what smartOpen returns for every URL that no earlier handler claimed.
     */
    private static boolean handleUrl(final Context context, final String uri) {
        return UIUtils.openUrl(context, uri);
    }
}
