/*
 * Provides two groups of static helpers. One wipes local user state: the cache, the stream table,
 * WebView cookies, notifications and the push-registered flag, and it marks current data as
 * expired. The other merges fresh counters and flags from a source Post, DailyAuthor or
 * UserProfile into an existing instance with the same id, in place. Each merge returns whether
 * anything was matched or changed, and callers can use that to decide whether to refresh views.
 */
package com.talderex.daily.util;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.api.model.UserProfile;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.db.AppDataStore;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.List;

public final class DataUtils {

    private static final String TAG = DataUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The steps are independent, and the expired flag is set last, after the stored data has
     * already been removed.
     */
    public static void cleanData(MainApp app) {
        clearDataCache(app);
        clearCookies(app);
        clearNotifications(app);
        // clear push service status
        app.getPreferenceController().savePushServiceRegistered(false);
        // set data status to expired
        StateMachine.getInstance()
                .setCurrentDataExpired(true);

    }

    private static void clearDataCache(MainApp app) {
        AppDataStore store = app.getAppDataStore();
        CacheController cc = app.getCacheController();
        cc.clear();
        // clear database table data
        store.clearStream();
    }

    public static void clearNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @SuppressWarnings("deprecation")
    private static void clearCookies(Context context) {
        // CookieSyncManager must be created before CookieManager is used on older platforms; both
        // APIs are deprecated, hence the suppression.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Returns true whenever a post with the same id is found, even if no field differed. Only the
     * first post with that id is updated.
     */
    public static boolean updatePost(List<Post> list, Post src) {
        boolean result = false;
        if (list == null || src == null) {
            return result;
        }

        Post dest = findPost(list, src.id);
        if (dest != null) {
            updatePost(src, dest);
            result = true;
        }
        return result;
    }

    /**
     * The result reflects only commentsCount, likeCount and the liked state; the author is merged
     * too, but its changes do not affect the return value.
     */
    public static boolean updatePost(Post src, Post dest) {
        boolean result = false;
        if (src == null || dest == null || src.id != dest.id) {
            return result;
        }
        if (dest.commentsCount != src.commentsCount) {
            dest.commentsCount = src.commentsCount;
            result = true;
        }
        if (dest.likeCount != src.likeCount) {
            dest.likeCount = src.likeCount;
            result = true;
        }
        if (dest.isLiked != src.isLiked) {
            dest.setLiked(src.isLiked());
            result = true;
        }

        updateAuthor(src.author, dest.author);
        return result;
    }

    private static Post findPost(List<Post> list, int id) {
        Post result = null;
        for (Post p : list) {
            if (p.id == id) {
                result = p;
                break;
            }
        }
        return result;
    }


    /**
     * With multi false the loop stops at the first author with a matching id; with multi true
     * every duplicate is updated. Returns true if any author matched, whether or not fields
     * changed.
     */
    public static boolean updateAuthor(List<DailyAuthor> list, DailyAuthor src, boolean multi) {
        boolean result = false;
        if (list == null || src == null) {
            return result;
        }
        for (DailyAuthor author : list) {
            if (StringUtils.nullSafeEquals(src.id, author.id)) {
                updateAuthor(src, author);
                result = true;
                if (!multi) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * src.id must be non-null here, because it is compared with equals; the list overload compares
     * ids null-safely instead.
     */
    public static boolean updateAuthor(DailyAuthor src, DailyAuthor dest) {
        boolean result = false;
        if (src == null || dest == null || !src.id.equals(dest.id)) {
            return result;
        }

        if (dest.postCount != src.postCount) {
            dest.postCount = src.postCount;
            result = true;
        }

        if (dest.isFollowed != src.isFollowed) {
            dest.isFollowed = src.isFollowed;
            result = true;
        }

        // lastPostTime is compared null-safely, so a null value on either side still counts as a
        // change when the other side differs.
        if (!StringUtils.nullSafeEquals(dest.lastPostTime, src.lastPostTime)) {
            dest.lastPostTime = src.lastPostTime;
            result = true;
        }
        return result;
    }

    /**
     * Like updateAuthor, this needs a non-null src.id and copies only when the ids are equal.
     */
    public static boolean updateProfile(UserProfile src, UserProfile dest) {
        boolean result = false;
        if (src == null || dest == null || !src.id.equals(dest.id)) {
            return result;
        }

        if (dest.isFollowed != src.isFollowed) {
            dest.isFollowed = src.isFollowed;
            result = true;
        }
        if (dest.followingCount != src.followingCount) {
            dest.followingCount = src.followingCount;
            result = true;
        }
        if (dest.followersCount != src.followersCount) {
            dest.followersCount = src.followersCount;
            result = true;
        }
        if (dest.statusesCount != src.statusesCount) {
            dest.statusesCount = src.statusesCount;
            result = true;
        }
        if (dest.followersCount != src.followersCount) {
            dest.followersCount = src.followersCount;
            result = true;
        }
        // largeAvatar is copied only together with a changed avatar; a change to largeAvatar alone
        // is not applied.
        if (!StringUtils.nullSafeEquals(dest.avatar, src.avatar)) {
            dest.avatar = src.avatar;
            dest.largeAvatar = src.largeAvatar;
            result = true;
        }
        return result;
    }

    private static DailyAuthor findAuthor(List<DailyAuthor> list, String id) {
        DailyAuthor result = null;
        for (DailyAuthor a : list) {
            if (StringUtils.nullSafeEquals(id, a.id)) {
                result = a;
                break;
            }
        }
        return result;
    }

    /**
     * True only for a non-null stream whose post list exists and holds at least one post.
     */
    public static boolean checkStream(Stream stream) {
        return stream != null && stream.posts != null && stream.posts.size() > 0;
    }

}
