package com.talderex.daily.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.IOUtils;
import com.mcxiaoke.next.utils.PackageUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.talderex.api.ApiHelper;
import com.talderex.daily.MainApp;
import com.talderex.daily.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class MiscUtils {

    private static final String READ_MARK_BACKUP_NAME = ".daily_read_marks";

    private MiscUtils() {
    }

    /**
     * The one Gson the API client uses too.
     */
    public static Gson getGson() {
        return ApiHelper.getGson();
    }

    public static String mapToString(Map<String, Integer> map) {
        return getGson().toJson(map);
    }

    /**
     * The inverse of mapToString; an empty map for null or empty text.
     */
    public static Map<String, Integer> toStringIntegerMap(String text) {
        if (StringUtils.isEmpty(text)) {
            return new HashMap<String, Integer>();
        }
        return getGson().fromJson(text, new TypeToken<HashMap<String, Integer>>() {
        }.getType());
    }

    /**
     * A delay in [0, range) ms that is the same on every call on one device, so that devices
     * spread their scheduled requests.
     */
    public static long getDeviceRandom(int range) {
        long seed = (Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode();
        return new Random(seed).nextInt(range);
    }

    /**
     * Kept at the root of external storage, so the read marks outlive the app's data.
     */
    public static File getReadMarkBackupFile() {
        return new File(Environment.getExternalStorageDirectory(), READ_MARK_BACKUP_NAME);
    }

    public static File getReadMarkTempBackupFile() {
        return new File(Environment.getExternalStorageDirectory(), READ_MARK_BACKUP_NAME + ".tmp");
    }

    public static RecyclerView.ItemDecoration getDivider(Context context) {
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }

    public static void copyText(Context context, String text) {
        ShareUtils.copyText(context, text);
    }

    public static void setTextAutoLink(TextView textView, String text) {
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    /**
     * The WebView's own agent followed by the app, its version and channel.
     */
    public static String getWebViewUA(String defaultUA, String channel) {
        return defaultUA + " " + MainApp.getPackage() + "/" + MainApp.getVersionName()
                + "(" + MainApp.getVersionCode() + ") Channel/" + channel;
    }

    public static boolean isComponentEnabled(Context context, Class<?> clazz) {
        return PackageUtils.isEnabled(context, clazz);
    }

    /**
     * TaskController.doSaveImage hands on a null file when nothing was saved: then nothing is added.
     */
    public static void addToMediaStore(Context context, File file) {
        if (file != null) {
            AndroidUtils.addToMediaStore(context, file);
        }
    }

    public static void copyAssets(Context context, String assetPath, File dest) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            IOUtils.writeStream(dest, in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Asks the launcher for a home screen shortcut that opens the app.
     */
    public static void installShortcut(Context context) {
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
    }
}
