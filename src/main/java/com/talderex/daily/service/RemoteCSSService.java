/*
 * Fetches, stores and removes remote CSS versions in the background. Each static starter puts a
 * command, plus a version or cache flag where needed, into an intent, and the handler dispatches
 * on it. The latest-version update runs at most once per half day: it fetches through
 * DataController, saves the file via RemoteCSS, records the version and time in preferences and
 * posts a CSSUpdateEvent. Fetching a given version skips the download when a cached file exists,
 * unless told to ignore the cache.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.api.model.RemoteCSS;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.CSSUpdateEvent;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.LogUtils;

import java.io.File;

// 同步远程CSS
public class RemoteCSSService extends BaseIntentService {

    public static final int CMD_UPDATE_LATEST = 1001;
    public static final int CMD_UPDATE_VERSION = 1002;
    public static final int CMD_DELETE = 2001;
    public static final int CMD_CLEAR = 2002;
    private static final boolean DEBUG = false;
    private static final String TAG = RemoteCSSService.class.getSimpleName();

    public static void updateLatest(Context context) {
        Intent i = new Intent(context, RemoteCSSService.class);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_UPDATE_LATEST);
        context.startService(i);
    }

    /**
     * Downloads only when no cached file exists for the version.
     */
    public static void updateVersionIfNeeded(Context context, int version) {
        updateVersion(context, version, false);
    }

    /**
     * Downloads the version again even when a cached file exists.
     */
    public static void updateVersionIgnoreCache(Context context, int version) {
        updateVersion(context, version, true);
    }

    private static void updateVersion(Context context, int version,
                                      boolean ignoreCache) {
        Intent i = new Intent(context, RemoteCSSService.class);
        i.putExtra(AppIntents.EXTRA_VERSION, version);
        i.putExtra(AppIntents.EXTRA_IGNORE_CACHE, ignoreCache);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_UPDATE_VERSION);
        context.startService(i);
    }

    public static void delete(Context context, int version) {
        Intent i = new Intent(context, RemoteCSSService.class);
        i.putExtra(AppIntents.EXTRA_VERSION, version);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_DELETE);
        context.startService(i);
    }

    public static void clear(Context context) {
        Intent i = new Intent(context, RemoteCSSService.class);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_CLEAR);
        context.startService(i);
    }

    public RemoteCSSService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntentSafe(Intent intent) {
        final int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);
        // Commands sent without a version read 0 here, which CMD_UPDATE_VERSION then ignores.
        final int version = intent.getIntExtra(AppIntents.EXTRA_VERSION, 0);
        LogUtils.d(TAG, "onHandleIntentSafe() version=" + version + " cmd=" + cmd);
        switch (cmd) {
            case CMD_UPDATE_LATEST:
                PreferenceController pc = getApp().getPreferenceController();
                long now = System.currentTimeMillis();
                long checkTime = pc.getCSSLastUpdateTime();
                // 更新数据时间间隔大于12小时才重新更新
                if (now - checkTime > Constants.TIME_HALF_DAY) {
                    doGetLatestCSS();
                }
                break;
            case CMD_UPDATE_VERSION:
                boolean ignoreCache = intent.getBooleanExtra(
                        AppIntents.EXTRA_IGNORE_CACHE, false);
                doGetCSSByVersion(version, ignoreCache);
                break;
            case CMD_DELETE:
                RemoteCSS.delete(this, version);
                break;
            case CMD_CLEAR:
                RemoteCSS.clearAll(this);
                // reset CSS version
                getApp().getPreferenceController().saveCSSLatestVersion(0);
                break;
            default:
                break;
        }
    }

    private int doGetLatestCSS() {
        PreferenceController pc = getApp().getPreferenceController();
        // A failed check returns 0. That 0 is still saved as the latest version and the check time
        // is stamped, so no new attempt runs for 12 hours, and the event is posted either way.
        int version = checkAndSaveLatestCSS();
        pc.saveCSSLatestVersion(version); // 保存检查结果的版本
        pc.saveCSSLastUpdateTime(); // 检查时间
        postEvent(new CSSUpdateEvent(version)); // 发送事件
        return version;
    }

    private int doGetCSSByVersion(int version, boolean ignoreCache) {
        LogUtils.d(TAG, "doGetCSS() version:" + version + " ignoreCache:" + ignoreCache);
        // Versions of 0 or below do nothing; the event carries the requested version and is posted
        // only after a successful save.
        if (version > 0) {
            boolean ok = checkAndSaveVersionCSS(version, ignoreCache);
            if (ok) {
                postEvent(new CSSUpdateEvent(version)); // 发送事件
            }
        }
        return version;
    }

    private int checkAndSaveLatestCSS() {
        DataController dc = getApp().getDataController();

        int version = 0;
        try {
            RemoteCSS css = dc.getLatestCSS();
            // The version is read before saving, so if the save fails or throws afterwards, the
            // fetched version is still returned; only a failure in the fetch leaves 0.
            version = css.version;
            boolean result = css.save(getApp());
            StatUtils.onUpdateRemoteCSSEvent(getApp(), version);
            LogUtils.d(TAG, "checkAndSaveCSS() save" + " result:" + result
                    + " version:" + version);
        } catch (Exception e) {
            LogUtils.e(TAG, "checkAndSaveCSS() error:" + e);
        }
        return version;
    }

    private boolean checkAndSaveVersionCSS(int version, boolean ignoreCache) {
        boolean result = false;
        DataController dc = getApp().getDataController();
        File cssFile = RemoteCSS.getCSS(getApp(), version);
        // With a cached file present and ignoreCache false, nothing is downloaded and false is
        // returned, so no event follows.
        if (ignoreCache || cssFile == null || !cssFile.exists()) {
            try {
                RemoteCSS css = dc.getVersionCSS(version); // 这里抓的CSS
                // The version in the reply is used only for the statistics event; the update event
                // carries the requested version.
                int realVersion = css.version;
                result = css.save(getApp());
                StatUtils.onUpdateRemoteCSSEvent(getApp(), realVersion);
            } catch (Exception e) {
                // download failed, report no update
            }
        }
        return result;
    }
}
