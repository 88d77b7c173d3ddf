/*
 * Builds share requests for the Weibo SDK and declares the credential constants and
 * share-description types used with it. sendWebPageWithClient wraps only the content string in a
 * TextObject inside a WeiboMultiMessage. It sends that message through the IWeiboShareAPI the
 * caller supplies, with the current time in milliseconds as the transaction string. WeiboShareInfo
 * is a mutable holder whose isValid checks only the share type and the text.
 */
package com.talderex.daily.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

public final class WeiboHelper {
    public final static String API_KEY = "YOUR_WEIBO_API_KEY";

    public final static String API_SECRET = "YOUR_WEIBO_API_SECRET";

    public final static String APP_CERT = "YOUR_WEIBO_APP_CERT";

    public static void sendWebPageWithClient(Activity activity, IWeiboShareAPI weiboShareAPI,
            String title, String content, String url, String shortUrl) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = content;
        weiboMessage.textObject = textObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboShareAPI.sendRequest(activity, request);
    }

    /**
     * Kinds of share: text only, text with a local bitmap, or text with a remote picture URL,
     * matching WeiboShareInfo's bitmap and pic_url fields.
     */
    public static enum WEIBO_SHARE_TYPE {
       TYPE_TEXT, TYPE_TEXT_WITH_LOCAL_BITMAP, TYPE_TEXT_WITH_REMOTE_PIC_URL
    }

    /**
     * 微博客户端接口分享的相关主信息
     */
    public static class WeiboShareInfo {
        public WEIBO_SHARE_TYPE weiboShareType;

        public String text;

        public Bitmap bitmap;

        public String pic_url;

        public String origin_url;

        /**
         * Only the type and the text are checked, so for example a local-bitmap type with a null
         * bitmap still counts as valid.
         */
        public boolean isValid() {
            return weiboShareType != null && !TextUtils.isEmpty(text);
        }
    }
}
