/*
 * Builds share content for posts and configures an AdvancedShareActionProvider. A post becomes a
 * subject and a body whose intro is trimmed so title, url and intro fit a 120-character budget.
 * These are packed into a Bundle of standard send extras, plus rec_* keys when a URL is present.
 * When WeixinHelper reports its app installed, the provider gets two custom targets that log stats
 * and call WeixinHelper.sendWebPage, and that package is removed from the generic list. The class
 * also copies text to the clipboard with a toast and tags URLs with platform and target query
 * parameters.
 */
package com.talderex.daily.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.wxapi.WeixinHelper;
import com.mcxiaoke.next.support.v7.AdvancedShareActionProvider;
import com.mcxiaoke.next.support.v7.ShareTarget;
import com.mcxiaoke.next.utils.StringUtils;

public final class ShareUtils {
    public static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * All four package names are passed to the share provider. The first is the one removed when
     * the custom targets are added.
     */
    public final static String WEIXIN_PACKAGE = "com.tencent.mm";
    public final static String QQ_PACKAGE = "com.tencent.mobileqq";
    public final static String WEIBO_PACKAGE = "com.sina.weibo";
    public final static String SHUO_PACKAGE = "com.talderex.shuo";
    public static final String EXTRA_REC_TITLE = "rec_title";
    public static final String EXTRA_REC_URL = "rec_url";
    public static final String EXTRA_REC_DOUBAN = "rec_douban";

    /**
     * Serves as the budget for title plus url plus intro, and as the cap for the description sent
     * through WeixinHelper.
     */
    public static final int SHARE_TEXT_MAX_LENGTH = 120;

    /**
     * The text builder here matches the one in setShareIntent(Context,
     * AdvancedShareActionProvider, Post), so the two should be kept in step.
     */
    public static Bundle getSharePostExtras(Context context, Post post) {
        String title = post.title == null ? "" : post.title;
        String subject = context.getString(R.string.share_post_title_format, post.title);
        String url = post.url;

        // For example, a 30-char title and a 50-char url leave 40, so the intro is cut to 40
        // chars. If title plus url reach 120, the intro stays empty. The format string's own
        // characters come on top of this budget.
        int remainSize = SHARE_TEXT_MAX_LENGTH - (title.length() + url.length());
        String intro = "";
        if (remainSize > 0) {
            intro = StringUtils.safeSubString(post.intro, remainSize);
        }
        String text = context.getString(R.string.share_post_text_format, title, url, intro);

        // Shares text only; no image stream is attached.
        Bundle extras = getShareTextExtras(subject, text, url, null);
        return extras;
    }

    /**
     * Each standard extra is added only when its argument is non-null. The rec_* keys are added
     * only for a non-empty url, with rec_title possibly null and rec_douban always false.
     */
    public static Bundle getShareTextExtras(String title, String text, String url, Uri image) {
        Bundle extras = new Bundle();
        if (title != null) {
            extras.putString(Intent.EXTRA_SUBJECT, title);
        }
        if (text != null) {
            extras.putString(Intent.EXTRA_TEXT, text);
        }
        if (image != null) {
            extras.putParcelable(Intent.EXTRA_STREAM, image);
        }
        if (StringUtils.isNotEmpty(url)) {
            extras.putString(EXTRA_REC_TITLE, title);
            extras.putString(EXTRA_REC_URL, url);
            extras.putBoolean(EXTRA_REC_DOUBAN, false);
        }
        return extras;
    }

    /**
     * Unlike the text variant, the image is put even when null, and no rec_* keys are added.
     */
    public static Bundle getShareImageExtras(String title, String text, Uri image) {
        Bundle extras = new Bundle();
        if (title != null) {
            extras.putString(Intent.EXTRA_SUBJECT, title);
        }
        if (text != null) {
            extras.putString(Intent.EXTRA_TEXT, text);
        }
        extras.putParcelable(Intent.EXTRA_STREAM, image);
        return extras;
    }

    public static void setShareIntent(final Context context,
                                      final AdvancedShareActionProvider shareProvider,
                                      final Post post) {
        // Missing arguments make this a silent no-op, leaving the provider untouched.
        if (context == null || shareProvider == null || post == null) {
            return;
        }
        String title = post.title == null ? "" : post.title;
        String subject = context.getString(R.string.share_post_title_format, post.title);
        String url = post.url;

        int remainSize = SHARE_TEXT_MAX_LENGTH - (title.length() + url.length());
        String intro = "";
        if (remainSize > 0) {
            intro = StringUtils.safeSubString(post.intro, remainSize);
        }
        String text = context.getString(R.string.share_post_text_format, title, url, intro);
        // Hands on the post id so the custom targets can log per-post share stats.
        setShareIntent(context, shareProvider, post.id, subject, text, url);
    }

    public static void setShareIntent(final Context context,
                                      final AdvancedShareActionProvider shareProvider,
                                      final int postId,
                                      final String subject,
                                      final String text,
                                      final String url) {
        if (context == null || shareProvider == null) {
            return;
        }
        // The anonymous listeners capture the final parameters, so each click shares the values
        // given at setup time.
        if (WeixinHelper.isAppInstalled(context)) {

            MenuItem.OnMenuItemClickListener shareToWeixinTimelineListener
                    = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Stats are logged only for a positive id, so shares without a post still send
                    // but are not counted.
                    if (postId > 0) {
                        String share_target = context.getString(R.string
                                .share_target_weixin_timeline);
                        StatUtils.onPostShareEvent(context, postId, share_target);
                        StatUtils.onEvent(context, StatUtils.EVENT_SHARE_TO_WEIXIN_TIMELINE);
                    }
                    shareToWeiXin(context, subject, text, url, true);
                    return true;
                }
            };
            String label = context.getString(R.string.share_target_weixin_timeline);
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_share_friends);
            ShareTarget weixinTimelineTarget = new ShareTarget(label, icon,
                    shareToWeixinTimelineListener);
            shareProvider.addShareTarget(weixinTimelineTarget);

            MenuItem.OnMenuItemClickListener shareToWeixinListener
                    = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (postId > 0) {
                        String share_target = context.getString(R.string
                                .share_target_weixin_main);
                        StatUtils.onPostShareEvent(context, postId, share_target);
                        StatUtils.onEvent(context, StatUtils.EVENT_SHARE_TO_WEIXIN_MAIN);
                    }
                    shareToWeiXin(context, subject, text, url, false);
                    return true;
                }
            };
            label = context.getString(R.string.share_target_weixin_main);
            icon = context.getResources().getDrawable(R.drawable.ic_share_wechat);
            ShareTarget weixinTarget = new ShareTarget(label, icon,
                    shareToWeixinListener);
            shareProvider.addShareTarget(weixinTarget);
            // Removing the package keeps the generic list from showing a second entry for the app
            // already served by the two custom targets.
            shareProvider.removePackage(WEIXIN_PACKAGE);
        }

        shareProvider.addCustomPackage(QQ_PACKAGE);
        shareProvider.addCustomPackage(WEIBO_PACKAGE);
        shareProvider.addCustomPackage(SHUO_PACKAGE);
        shareProvider.setDefaultLength(5);
        // The intent carries only the action and MIME type. Subject, text and rec_* data are
        // supplied separately through setIntentExtras.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareProvider.setShareIntent(shareIntent);
        shareProvider.setIntentExtras(getShareTextExtras(subject, text, url, null));
    }

    /**
     * Callers pass the subject as title and the body text as subject. The body becomes the
     * description, cut to its first 120 chars, so a 200-char text keeps 120. A null body passes
     * through unchanged.
     */
    private static void shareToWeiXin(Context context, String title, String subject, String url, boolean isTimeline) {
        String desc = subject;
        if (desc != null && desc.length() > SHARE_TEXT_MAX_LENGTH) {
            desc = subject.substring(0, SHARE_TEXT_MAX_LENGTH);
        }
        WeixinHelper.sendWebPage(context, title, desc, url, isTimeline);
    }

    public static void copyText(Context context, String text) {
        // Always shows the default copied-text toast.
        copyToClipboard(context, text, true, null);
    }

    public static void copyToClipboard(Context context, CharSequence text,
                                       boolean showToast, CharSequence toastMessage) {
        // Null context or text is a silent no-op. The clip is labelled with the package name, and
        // any exception skips both the copy and the toast.
        if (context == null || text == null) {
            return;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(context.getPackageName(), text);
            clipboard.setPrimaryClip(clip);
            if(showToast) {
                if(toastMessage != null) {
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_text_copied, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends s_platform=android and s_target=target after any existing query. A url ending in
     * ?id=1 with target T becomes ?id=1&s_platform=android&s_target=T, with the values encoded by
     * Uri.Builder.
     */
    public static String buildShareUrl(String url, String target) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("s_platform", "android");
        builder.appendQueryParameter("s_target", target);
        return builder.build().toString();
    }
}
