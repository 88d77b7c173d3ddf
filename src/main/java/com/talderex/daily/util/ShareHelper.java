/*
 * Fills an AdvancedShareActionProvider with share options for a post, and starts the share flow
 * behind each option. The constructor registers a Weibo share API for the hosting activity, and
 * handleWeiboResponse passes results back through that same instance. updateShareIntent swaps the
 * WeChat, Weibo and, for logged-in users, SHUO_PACKAGE entries for ShareTarget items. Each item's
 * click listener logs stats and then starts its own flow. It also attaches a plain-text send
 * intent whose extras come from getFormatShareText, which fits the post's title, url and intro
 * into a length budget.
 */
package com.talderex.daily.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.app.BaseThemedActivity;
import com.talderex.daily.model.IApplication;
import com.talderex.daily.weibo.IAuthorable;
import com.talderex.daily.weibo.WeiboAuthManager;
import com.talderex.daily.wxapi.WeixinHelper;
import com.mcxiaoke.next.support.v7.AdvancedShareActionProvider;
import com.mcxiaoke.next.support.v7.ShareTarget;
import com.mcxiaoke.next.utils.StringUtils;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class ShareHelper implements IApplication {

    private static final String TAG = ShareHelper.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Character budget for share text: getFormatShareText subtracts the title and url lengths, and
     * the intro gets what remains. Characters added by the format resource itself are not counted.
     */
    public static final int SHARE_TEXT_MAX_LENGTH = 120;

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String QWEIBO_PACKAGE = "com.tencent.WBlog";
    public static final String POCKET_PACKAGE = "com.ideashower.readitlater.pro";//Pocket;
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final String SHUO_PACKAGE = "com.talderex.shuo";
    public static final String QZONE_PACKAGE = "com.qzone";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private BaseThemedActivity mActivity;
    private MainApp mApp;

    /**
     * Created and registered once in the constructor; handleWeiboResponse must go through this
     * same instance so responses reach the API that was registered.
     */
    private IWeiboShareAPI mWeiboApi;

    @Override
    public MainApp getApp() {
        return mApp;
    }

    /**
     * Each new helper calls registerApp, so building one per activity registers again every time.
     */
    public ShareHelper(BaseThemedActivity activity) {
        this.mActivity = activity;
        mApp = activity.getApp();
        mWeiboApi = WeiboShareSDK.createWeiboAPI(activity, WeiboAuthManager.APP_KEY, false);
        mWeiboApi.registerApp();
    }

    public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        mWeiboApi.handleWeiboResponse(intent, response);
    }

    /**
     * Returns without changes if either argument is null. Each package is removed from the
     * provider before its ShareTarget is added, so the app is offered through the custom target
     * with its own click handling.
     */
    public void updateShareIntent(AdvancedShareActionProvider ap, Post post) {
        if (post == null || ap == null) {
            return;
        }
        // The two WeChat targets are added only when WeChat is installed: the timeline target
        // first, then the main chat target.
        if (WeixinHelper.isAppInstalled(getApp())) {
            ap.removePackage(WEIXIN_PACKAGE);
            final ShareTarget wxtl = getWeixinTimelineTarget(post);
            final ShareTarget wx = getWeixinMainTarget(post);
            ap.addShareTarget(wxtl);
            ap.addShareTarget(wx);
        }
        ap.removePackage(WEIBO_PACKAGE);
        final ShareTarget wb = getWeiboTarget(post);
        ap.addShareTarget(wb);
        ap.addCustomPackage(QWEIBO_PACKAGE);

        // Logged-in users get a target that opens in-app compose; logged-out users get
        // SHUO_PACKAGE as a plain custom package instead.
        if (getApp().isLogin()) {
            ap.removePackage(SHUO_PACKAGE);
            final ShareTarget shuo = getDoubanTarget(post);
            ap.addShareTarget(shuo);
        } else {
            ap.addCustomPackage(SHUO_PACKAGE);
        }

        ap.setDefaultLength(4);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The intent is set before the extras, which getShareTextExtras builds from the same post.
        ap.setShareIntent(intent);
        ap.setIntentExtras(getShareTextExtras(getApp(), post));
    }

    private ShareTarget getWeixinTimelineTarget(final Post post) {
        final Context context = getApp();
        final String title = context.getString(R.string.share_target_weixin_timeline);
        final String url = buildShareUrl(post.url);
        final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both stat events are logged before sharing starts, so a click is counted even if
                // the WeChat send does nothing.
                StatUtils.onPostShareEvent(context, post.id, title);
                StatUtils.onEvent(context, StatUtils.EVENT_SHARE_TO_WEIXIN_TIMELINE);
                // true sends to the WeChat timeline; getWeixinMainTarget passes false for a direct
                // chat.
                shareToWeiXin(context, post.title, post.intro, url, true);
                return true;
            }
        };
        final Drawable icon = context.getResources().getDrawable(R.drawable.ic_share_friends);
        final ShareTarget target = new ShareTarget(title, icon, listener);
        return target;
    }

    private ShareTarget getWeixinMainTarget(final Post post) {
        final Context context = getApp();
        final String title = context.getString(R.string.share_target_weixin_main);
        final String url = buildShareUrl(post.url);
        final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                StatUtils.onPostShareEvent(context, post.id, title);
                StatUtils.onEvent(context, StatUtils.EVENT_SHARE_TO_WEIXIN_MAIN);
                shareToWeiXin(context, post.title, post.intro, url, false);
                return true;
            }
        };
        final Drawable icon = context.getResources().getDrawable(R.drawable.ic_share_wechat);
        final ShareTarget target = new ShareTarget(title, icon, listener);
        return target;
    }

    private ShareTarget getWeiboTarget(final Post post) {
        final Context context = getApp();
        // The activity is captured because the Weibo flow needs an Activity, either to open the
        // editor or to start authorisation.
        final Activity activity = mActivity;
        final String title = context.getString(R.string.share_target_weibo);
        final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                StatUtils.onPostShareEvent(context, post.id, title);
                StatUtils.onEvent(context, StatUtils.EVENT_SHARE_TO_WEIBO);
                shareToWeibo(activity, post);
                return true;
            }
        };
        final Drawable icon = context.getResources().getDrawable(R.drawable.ic_share_weibo);
        final ShareTarget target = new ShareTarget(title, icon, listener);
        return target;
    }

    private ShareTarget getDoubanTarget(final Post post) {
        final Context context = getApp();
        final Activity activity = mActivity;
        final String title = context.getString(R.string.share_target_douban);
        final String url = buildShareUrl(post.url);
        getFormatShareText(context, post.title == null ? "" : post.title, post.intro, url);
        final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                StatUtils.onPostShareEvent(context, post.id, title);
                StatUtils.onEvent(context, StatUtils.EVENT_SHARE_TO_DOUBAN);
                // The description is always empty here; only the title and the url reach the
                // compose screen.
                shareToDouban(activity, post.title, "", url);
                return true;
            }
        };
        final Drawable icon = context.getResources().getDrawable(R.drawable.ic_share_douban);
        final ShareTarget target = new ShareTarget(title, icon, listener);
        return target;
    }

    private static void shareToWeiXin(Context context, String title, String description,
            String url, boolean toTimeline) {
        WeixinHelper.sendWebPage(context, title, description, url, toTimeline);
    }

    public static void shareToWeibo(Activity activity, Post post) {
        // If Weibo is already bound, the edit screen opens. Otherwise authorisation starts, but
        // only when the activity implements IAuthorable; for any other activity the click has no
        // effect.
        if (WeiboAuthManager.getInstance().hasBindSuccessfully()) {
            UIUtils.showWeiboEdit(activity, post);
        } else if (activity instanceof IAuthorable) {
            WeiboAuthManager.getInstance().doAuth((IAuthorable) activity);
        }
    }

    private static void shareToDouban(Activity activity, String title, String description,
            String url) {
        UIUtils.showCompose(activity, title, description, url);
    }

    public static String getFormatShareText(Context context, String title, String intro, String url) {
        String introValue = "";
        // title and url must be non-null because length() is called on both; callers turn a null
        // title into "". Example: a 20-character title and a 40-character url leave restSize 60,
        // so the intro is cut to 60 characters. If title plus url reach 120 characters, restSize
        // is 0 or less and the intro is left out entirely.
        int restSize = SHARE_TEXT_MAX_LENGTH - title.length() - url.length();
        if (restSize > 0) {
            introValue = StringUtils.safeSubString(intro, restSize);
        }
        return context.getString(R.string.share_post_text_format, title, url, introValue);
    }

    private static Bundle getShareTextExtras(final Context context, final Post post) {
        // A null title becomes "" so the length arithmetic in getFormatShareText does not throw.
        // post.url is used as it is, so it must be non-null.
        String title = post.title == null ? "" : post.title;
        String subject = context.getString(R.string.share_post_title_format, title);
        final String url = buildShareUrl(post.url);
        String text = getFormatShareText(context, title, post.intro, url);
        return getShareTextExtras(subject, text, url);
    }

    /**
     * Null subject or text is simply not put into the bundle. The rec_ keys are added only for a
     * non-empty url and reuse the subject as their title.
     */
    private static Bundle getShareTextExtras(String subject, String text, String url) {
        Bundle bundle = new Bundle();
        if (subject != null) {
            bundle.putString(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            bundle.putString(Intent.EXTRA_TEXT, text);
        }
        if (StringUtils.isNotEmpty(url)) {
            bundle.putString("rec_title", subject);
            bundle.putString("rec_url", url);
            bundle.putBoolean("rec_douban", true);
        }
        return bundle;
    }

    /**
     * Returns the url unchanged. Every share path gets its url through this method, so one change
     * here reaches all of them.
     */
    public static String buildShareUrl(String url) {
        return url;
    }
}
