/*
 * Static helpers that build explicit intents for the app's screens, fill them with extras keyed by
 * AppIntents constants, and start them from an Activity, Context or Fragment. Most screen launches
 * pass through the private startUIByAnimation wrapper, while a few set their own flags or pending
 * transitions. A second group turns URLs, URIs and files into ACTION_VIEW intents for other apps,
 * adding FLAG_ACTIVITY_NEW_TASK so a non-Activity Context can start them. Those helpers either
 * return false or swallow the error when nothing resolves. isIntentAvailable asks the
 * PackageManager whether any activity matches, and the app-store chooser relies on it to pick a
 * store link.
 */
package com.talderex.daily.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.app.AboutActivity;
import com.talderex.daily.app.AuthorProfileActivity;
import com.talderex.daily.app.ColumnStreamActivity;
import com.talderex.daily.app.ColumnsActivity;
import com.talderex.daily.app.CommentsActivity;
import com.talderex.daily.app.ComposeActivity;
import com.talderex.daily.app.ConsoleActivity;
import com.talderex.daily.app.DebugActivity;
import com.talderex.daily.app.FeedBackActivity;
import com.talderex.daily.app.GuideActivity;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.ImageNavActivity;
import com.talderex.daily.app.LicenseActivity;
import com.talderex.daily.app.LoginActivity;
import com.talderex.daily.app.NotificationsActivity;
import com.talderex.daily.app.PageNavActivity;
import com.talderex.daily.app.PreviewActivity;
import com.talderex.daily.app.RegisterActivity;
import com.talderex.daily.app.ScannerActivity;
import com.talderex.daily.app.SearchActivity;
import com.talderex.daily.app.SelectedAuthorsActivity;
import com.talderex.daily.app.SettingsActivity;
import com.talderex.daily.app.UserIntroActivity;
import com.talderex.daily.app.UserProfileActivity;
import com.talderex.daily.app.WebViewActivity;
import com.talderex.daily.app.WeiboEditActivity;
import com.talderex.daily.app.WelcomeActivity;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.MimeUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.io.File;
import java.util.List;

public final class UIUtils {

    private final static String TAG = UIUtils.class.getSimpleName();
    private final static boolean DEBUG = false;

    /**
     * Distinct request codes, so results from launches started with different codes can be told
     * apart in a result handler.
     */
    public final static int REQ_COMMENT_AUTH = 7001;
    public final static int REQ_FOLLOW_AUTH = 7011;
    public final static int REQ_NOTIFICATIONS_AUTH = 7021;

    /**
     * On API 14 and later, recreate() rebuilds the activity in place. Older releases finish it and
     * restart it with its own intent, calling overridePendingTransition(0, 0) after both finish
     * and startActivity so neither the exit nor the entry animates.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void restartUI(Activity activity) {
        if (AndroidUtils.hasIceCreamSandwich()) {
            activity.recreate();
        } else {
            Intent intent = activity.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }
    
    
    /**
     * On Jelly Bean and later, the up intent gets CLEAR_TOP, which drops everything above an
     * existing instance of the target in the task, and then the current activity is finished.
     * Earlier releases fall back to the support library's NavUtils. Either way the caller's
     * upIntent is changed by addFlags.
     */
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        if (AndroidUtils.hasJellyBean()) {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(upIntent);
            activity.finish();
        } else {
            NavUtils.navigateUpTo(activity, upIntent);
        }
    }
    
    
    /**
     * Single path for plain starts from an activity; it adds no flags or transition, so the system
     * default animation applies.
     */
    private static void startUIByAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Starting from the fragment rather than its activity delivers the result to the fragment's
     * onActivityResult under requestCode.
     */
    private static void startUIByAnimationForResult(Fragment fragment, Intent intent,
            int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    private static void startUIByAnimationBack(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * CLEAR_TASK only takes effect together with NEW_TASK, so the pair empties the whole task and
     * leaves the welcome screen as its only activity. NEW_TASK also lets a non-Activity Context
     * make this call.
     */
    public static void showLaunchApp(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP returns to an existing home instance and removes the screens above it. The pending
     * transition must follow startActivity to apply to this launch.
     */
    public static void showHome(Activity context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public static void showHomeDefaultAnimation(Activity context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showLogin(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startUIByAnimation(context, intent);
    }

    /**
     * Differs from showLogin only by putting EXTRA_BOOLEAN set to true and by reporting back to
     * the fragment under requestCode.
     */
    public static void showLoginForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.putExtra(AppIntents.EXTRA_BOOLEAN, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startUIByAnimationForResult(fragment, intent, requestCode);
    }

    public static void showRegister(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * The outcome arrives in this activity's onActivityResult under Constants.REQUEST_REGISTER.
     */
    public static void showRegisterForResult(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivityForResult(intent, Constants.REQUEST_REGISTER);
    }

    public static void showImageNav(Activity context, String key, int position) {
        Intent intent = new Intent(context, ImageNavActivity.class);
        intent.putExtra(AppIntents.EXTRA_KEY, key);
        intent.putExtra(AppIntents.EXTRA_INDEX, position);
        context.startActivity(intent);
    }

    /**
     * Returns true even when a monkey test skips the launch, so callers treat the URL as handled
     * either way.
     */
    public static boolean showWebView(Activity activity, String url, String title) {
        // skip opening web pages during monkey tests
        if (ActivityManager.isUserAMonkey()) {
            return true;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(AppIntents.EXTRA_URL, url);
        intent.putExtra(AppIntents.EXTRA_SUBJECT, title);
        intent.putExtra(AppIntents.EXTRA_MODE, WebViewActivity.WEB_MODE_NORMAL);
        startUIByAnimation(activity, intent);
        return true;
    }

    /**
     * Opens the fixed reset-password page in account mode with a localized title; always returns
     * true.
     */
    public static boolean showResetPassword(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(AppIntents.EXTRA_URL,
                "https://www.talderex.com/accounts/resetpassword?app_name=daily_android");
        intent.putExtra(AppIntents.EXTRA_SUBJECT, activity.getString(R.string.reset_password));
        intent.putExtra(AppIntents.EXTRA_MODE, WebViewActivity.WEB_MODE_ACCOUNT);
        startUIByAnimation(activity, intent);
        return true;
    }

    /**
     * Same extras as showWebView but in promotion mode, and without the monkey-test check.
     */
    public static boolean showPromotion(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(AppIntents.EXTRA_URL, url);
        intent.putExtra(AppIntents.EXTRA_SUBJECT, title);
        intent.putExtra(AppIntents.EXTRA_MODE, WebViewActivity.WEB_MODE_PROMOTION);
        startUIByAnimation(activity, intent);
        return true;
    }

    /**
     * EXTRA_FROM is fixed to the column-list source for every stream opened here.
     */
    public static void showColumnStream(Activity activity, int columnId) {
        Intent intent = new Intent(activity, ColumnStreamActivity.class);
        intent.putExtra(AppIntents.EXTRA_ID, columnId);
        intent.putExtra(AppIntents.EXTRA_FROM, StatUtils.COLUMN_FROM_COLUMN_LIST);
        startUIByAnimation(activity, intent);
    }

    public static void showAuthorStream(Activity activity, String authorUid, String from,
            String keyWord) {
        Intent intent = new Intent(activity, AuthorProfileActivity.class);
        intent.putExtra(AppIntents.EXTRA_UID, authorUid);
        intent.putExtra(AppIntents.EXTRA_FROM, from);
        intent.putExtra(AppIntents.EXTRA_KEYWORD, keyWord);
        startUIByAnimation(activity, intent);
    }

    public static void showNotifications(Activity activity) {
        Intent intent = new Intent(activity, NotificationsActivity.class);
        intent.putExtra(AppIntents.EXTRA_FROM, StatUtils.FROM_LIST_CURRENT);
        startUIByAnimation(activity, intent);
    }

    /**
     * A null bundle opens search with no extras; otherwise all of the bundle's entries are copied
     * into the intent.
     */
    public static void showSearch(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SearchActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startUIByAnimation(activity, intent);
    }

    /**
     * The caller's bundle is the only source of extras here; unlike the other PageNav launchers,
     * no EXTRA_FROM is added.
     */
    public static void showPageNavFromStream(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PageNavActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startUIByAnimation(activity, intent);
    }

    /**
     * The push entry passes the whole message as EXTRA_DATA plus EXTRA_PUSH set to true, and
     * starts the screen directly rather than through startUIByAnimation.
     */
    public static void showPageNavFromPush(Activity activity, DailyMessage pm) {
        Intent intent = new Intent(activity, PageNavActivity.class);
        intent.putExtra(AppIntents.EXTRA_DATA, pm);
        intent.putExtra(AppIntents.EXTRA_PUSH, true);
        intent.putExtra(AppIntents.EXTRA_FROM, StatUtils.FROM_PUSH);
        activity.startActivity(intent);
    }

    public static void showPageNavFromNotification(Activity activity, int postId) {
        Intent intent = new Intent(activity, PageNavActivity.class);
        intent.putExtra(AppIntents.EXTRA_ID, postId);
        intent.putExtra(AppIntents.EXTRA_FROM, StatUtils.FROM_NOTIFICATION);
        activity.startActivity(intent);
    }

    /**
     * Formats uri as the last path segment of a custom-scheme post address and hands it to
     * openUrl. The result is therefore false when no installed activity resolves that scheme.
     */
    public static boolean showPageNavFromOutSide(Context context, String uri) {
        return openUrl(context, String.format("doubandaily://post/%1$s", uri));
    }

    public static void showPageNavFromSearch(Activity activity, int postId, String keyWord) {
        Intent intent = new Intent(activity, PageNavActivity.class);
        intent.putExtra(AppIntents.EXTRA_ID, postId);
        intent.putExtra(AppIntents.EXTRA_FROM, StatUtils.FROM_SEARCH);
        intent.putExtra(AppIntents.EXTRA_KEYWORD, keyWord);
        activity.startActivity(intent);
    }

    /**
     * The uid string goes under EXTRA_ID, the same key the PageNav launchers use for an int post
     * id, so the receiver must read it as a string.
     */
    public static void showUserProfile(Activity context, String uid, String from) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(AppIntents.EXTRA_ID, uid);
        intent.putExtra(AppIntents.EXTRA_FROM, from);
        startUIByAnimation(context, intent);
    }

    public static void showUserIntro(Activity context, String name, String intro) {
        Intent intent = new Intent(context, UserIntroActivity.class);
        intent.putExtra(AppIntents.EXTRA_SUBJECT, name);
        intent.putExtra(AppIntents.EXTRA_TEXT, intro);
        startUIByAnimation(context, intent);
    }

    /**
     * NEW_TASK is needed only when the caller is not an Activity, such as the application context;
     * an Activity caller keeps the debug screen in its own task.
     */
    public static void showDebug(Context context) {
        Intent intent = new Intent(context, DebugActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showSettings(Activity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        startUIByAnimation(context, intent);
    }

    public static void showAuthors(Activity activity) {
        Intent intent = new Intent(activity, SelectedAuthorsActivity.class);
        startUIByAnimation(activity, intent);
    }

    /**
     * Delegates with a null title.
     */
    public static void showConsole(Activity activity, String content) {
        showConsole(activity, null, content);
    }

    /**
     * Uses the platform's Intent.EXTRA_TEXT and EXTRA_SUBJECT keys rather than AppIntents keys.
     */
    public static void showConsole(Activity activity, String title, String content) {
        Intent intent = new Intent(activity, ConsoleActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        startUIByAnimation(activity, intent);
    }

    public static void showFeedBack(Activity activity) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        startUIByAnimation(activity, intent);
    }

    /**
     * The title is stored twice, as the platform subject and under rec_title, next to rec_url and
     * a false flag under a third rec_ key.
     */
    public static void showCompose(Activity activity, String title, String content, String url) {
        Intent intent = new Intent(activity, ComposeActivity.class);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("rec_title", title);
        intent.putExtra("rec_url", url);
        intent.putExtra("rec_douban", false);
        startUIByAnimation(activity, intent);
    }

    /**
     * A null activity or post returns silently without starting anything.
     */
    public static void showWeiboEdit(Activity activity, Post post) {
        if (activity == null || post == null) return;
        Intent intent = new Intent(activity, WeiboEditActivity.class);
        intent.putExtra(AppIntents.EXTRA_DATA, post);
        startUIByAnimation(activity, intent);
    }

    public static void showComments(Activity activity, Post post) {
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra(AppIntents.EXTRA_DATA, post);
        startUIByAnimation(activity, intent);
    }

    public static void showColumns(Activity activity) {
        Intent intent = new Intent(activity, ColumnsActivity.class);
        startUIByAnimation(activity, intent);
    }

    /**
     * The fade transition is used only on first launch; other launches keep the default animation.
     */
    public static void showGuide(Activity activity, boolean firstLaunch) {
        Intent intent = new Intent(activity, GuideActivity.class);
        intent.putExtra(AppIntents.EXTRA_BOOLEAN, firstLaunch);
        activity.startActivity(intent);
        if (firstLaunch) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public static void showAbout(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        startUIByAnimation(activity, intent);
    }

    public static void showLicense(Activity activity) {
        Intent intent = new Intent(activity, LicenseActivity.class);
        startUIByAnimation(activity, intent);
    }

    public static void showPreview(Activity activity, int postId) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra(AppIntents.EXTRA_ID, postId);
        startUIByAnimation(activity, intent);
    }

    public static void showScanner(Activity activity) {
        Intent intent = new Intent(activity, ScannerActivity.class);
        startUIByAnimation(activity, intent);
    }

    /**
     * Puts this app's package name into the Amazon store URL format and reports whether any
     * activity can view it.
     */
    public static boolean hasAmazonAppStore(Context context) {
        String url = String.format(Constants.AMAZON_APP_STORE_FORMAT, context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return isIntentAvailable(context, intent);
    }

    /**
     * The Amazon store is chosen only when the build channel equals the Amazon channel name,
     * ignoring case, and a handler for its URL exists. Otherwise the Google Play format is used
     * with the same package name.
     */
    public static void showAppStore(Context context) {
        final String channel = MainApp.getDoubanChannel();
        final boolean isAmazonAppStore = Constants.AMAZON_CHANNEL_NAME.equalsIgnoreCase(channel)
                && hasAmazonAppStore(context);
        final String url = String.format(
                isAmazonAppStore ? Constants.AMAZON_APP_STORE_FORMAT
                        : Constants.GOOGLE_PLAY_FORMAT,
                context.getPackageName());
        showAppStore(context, url);
    }

    /**
     * Adds no NEW_TASK flag and catches nothing, so any ActivityNotFoundException reaches the
     * caller.
     */
    public static void showPlayStoreInc(Context context) {
        String url = "https://play.google.com/store/apps/developer?id=Douban";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * setFlags replaces any existing flags instead of adding to them.
     */
    public static void showAppStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * A null or empty url returns false before parsing. A URL that no activity can open also
     * returns false instead of throwing.
     */
    public static boolean openUrl(Context context, String url) {
        if (!StringUtils.isNotEmpty(url)) {
            return false;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Null data is ignored. Any Throwable from startActivity is swallowed, not just
     * ActivityNotFoundException, so the caller gets no signal of failure.
     */
    public static void open(Context context, Uri data, String type) {
        if (data == null) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, type);

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            // ignore: no app can handle this content
        }
    }

    public static void openFile(Context context, String filePath) {
        openFile(context, new File(filePath));
    }

    /**
     * The MIME type comes from the file name's extension. When MimeUtils knows no type for it,
     * nothing is started.
     */
    public static void openFile(Context context, File file) {
        final String mime = MimeUtils.getMimeTypeFromPath(file.getName());
        if (mime != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Builds an intent with only the action, with no data or type, and checks that.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        return isIntentAvailable(context, new Intent(action));
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the ones
     * startActivity can pick for an implicit intent. A null or empty result means false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }
}
