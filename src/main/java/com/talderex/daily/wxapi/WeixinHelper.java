/*
 * Static helpers for sharing to WeChat through its open SDK. Each send method fills one media
 * object, wraps it in a WXMediaMessage and hands it to sendMessage, which builds the request and
 * sends it through the IWXAPI held by MainApp. Because every helper uses that one API instance,
 * register with APP_ID applies to all of them. The wx flag picks the target: true posts to the
 * timeline, false to a chat session. Web-page shares without a thumbnail reuse one cached PNG of
 * the share icon.
 */
package com.talderex.daily.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.mcxiaoke.next.utils.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class WeixinHelper {

    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String APP_CERT = "YOUR_WEIXIN_APP_CERT";

    private static final String TAG = WeixinHelper.class.getSimpleName();

    /**
     * Holds the encoded share icon once it is built and keeps it for the life of the process.
     */
    private static byte[] mThumbData;

    /**
     * Decodes share_icon and compresses it as PNG; PNG is lossless, so the quality argument 85 has
     * no effect on the bytes produced.
     */
    private static byte[] createThumbIfNeeds(final Context context) {
        if (mThumbData == null) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 85, baos);
            mThumbData = baos.toByteArray();
        }
        return mThumbData;
    }

    /**
     * Every helper here goes through this method, so registration and install checks all act on
     * the one instance MainApp keeps.
     */
    public static IWXAPI getWXApi(final Context context) {
        return MainApp.get(context).getWeixinApi();
    }

    public static boolean isAppInstalled(final Context context) {
        return getWXApi(context).isWXAppInstalled();
    }

    /**
     * Registers APP_ID with the shared instance and returns the SDK's result unchanged.
     */
    public static boolean register(final Context context) {
        final IWXAPI api = getWXApi(context);
        return api.registerApp(APP_ID);
    }

    public static void unregister(final Context context) {
        final IWXAPI api = getWXApi(context);
        api.unregisterApp();
    }

    /**
     * Central send path: the other send methods only differ in the message they build before
     * calling this.
     */
    private static boolean sendMessage(final Context context,
                                       final WXMediaMessage msg,
                                       final boolean wx) {
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the millisecond clock as a decimal string, which tags the request for
        // later matching.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Returns the result of sendReq, which says whether the request was handed off, not
        // whether the user finished sharing.
        req.scene = wx ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return getWXApi(context).sendReq(req);
    }

    /**
     * Null or empty text is logged and not sent, so the method returns false without touching the
     * SDK.
     */
    public static boolean sendText(final Context context,
                                   final String text,
                                   final boolean wx) {
        boolean success = false;
        if (text == null || text.length() == 0) {
            LogUtils.v(TAG, "send text to wx time line failed, text is empty");
        } else {
            final WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            final WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The text is reused as the message description as well as the text body.
            msg.description = text;
            success = sendMessage(context, msg, wx);
        }
        return success;
    }


    /**
     * Uses the cached share-icon PNG as the thumbnail, building it on the first call.
     */
    public static boolean sendWebPage(final Context context,
                                      final String title,
                                      final String desc,
                                      final String url,
                                      final boolean wx) {
        return sendWebPage(context, title, desc, url, createThumbIfNeeds(context), wx);
    }

    /**
     * The thumbnail is used exactly as supplied; no size check or re-encoding happens here.
     */
    public static boolean sendWebPage(final Context context,
                                      final String title,
                                      final String desc,
                                      final String url,
                                      final byte[] thumb,
                                      final boolean wx) {
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumb;
        return sendMessage(context, msg, wx);
    }

    /**
     * Builds the same message as sendImage; the URL is put in imagePath, so it must be a path the
     * SDK can read.
     */
    public static boolean sendImageUrl(final Context context,
                                       final String url,
                                       final byte[] thumb,
                                       final boolean wx) {
        final WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = url; // opensdk has no imageUrl; it sends local paths only
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.thumbData = thumb;
        return sendMessage(context, msg, wx);
    }

    public static boolean sendImage(final Context context,
                                    final String path,
                                    final byte[] thumb,
                                    final boolean wx) {
        final WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = path;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.thumbData = thumb;
        return sendMessage(context, msg, wx);
    }

    /**
     * Video, music and file shares set only a description and the URL or path; they carry no title
     * or thumbnail.
     */
    public static boolean sendVideo(final Context context,
                                    final String desc,
                                    final String url,
                                    final boolean wx) {
        final WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.description = desc;
        return sendMessage(context, msg, wx);
    }

    public static boolean sendMusic(final Context context,
                                    final String desc,
                                    final String url,
                                    final boolean wx) {
        final WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.description = desc;
        return sendMessage(context, msg, wx);
    }

    /**
     * filePath is a local path passed unchanged to the SDK.
     */
    public static boolean sendFile(final Context context,
                                   final String desc,
                                   final String filePath,
                                   final boolean wx) {
        final WXFileObject file = new WXFileObject();
        file.filePath = filePath;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = file;
        msg.description = desc;
        return sendMessage(context, msg, wx);
    }

}
