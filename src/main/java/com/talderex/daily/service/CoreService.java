/*
 * Runs background jobs chosen by an integer command in the intent: version check, update download,
 * asset copy, notifications check and shortcut install. Static helpers such as autoVersionCheck
 * build an intent with that command and its extras and start the service. onHandleIntent reads the
 * command and dispatches to a private do-method, and results leave as events on the default Bus.
 * Update downloads go through the system DownloadManager with a completion receiver registered on
 * this service; auto-close is switched off while the receiver waits, and the receiver is dropped
 * on completion or in onDestroy.
 */
package com.talderex.daily.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.SimpleDate;
import com.talderex.daily.api.model.VersionInfo;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.NotificationsNewEvent;
import com.talderex.daily.common.event.VersionCheckEvent;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.FileUtils;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.app.MultiIntentService;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * The String command from MultiIntentService is not used for dispatch; only the int extra is.
 */
public class CoreService extends MultiIntentService implements ServiceConstants {
    private static final boolean DEBUG = false;
    private static final String TAG = CoreService.class.getSimpleName();

    private MainApp mApp;
    /**
     * Non-null only while an update download is waiting for its completion broadcast.
     */
    private BroadcastReceiver mDownloadReceiver;

    public CoreService() {
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    protected MainApp getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached when the service is created; getApp returns null before onCreate has run.
        mApp = (MainApp) getApplication();
    }

    @Override
    protected void onHandleIntent(Intent intent, String command) {
        // A missing command reads as 0, matches no case and does nothing. 10701 and 10702 handle
        // the version check and download, 10801 and 10802 the assets and notifications, 10901 the
        // shortcut.
        int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);
        intent.getExtras();
        switch (cmd) {
            case 10701:
                doVersionCheck(intent);
                break;
            case 10702:
                doVersionDownload(intent);
                break;
            case 10801:
                doAssetsCheck(intent);
                break;
            case 10802:
                doNotificationsCheck();
                break;
            case 10901:
                doShortcutCheck();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is dropped first so a pending download's broadcast cannot reach a destroyed
        // service; then cancelAll is called on the task controller with this service.
        unregisterDownloadReceiver();
        getApp().getTaskController().cancelAll(this);
    }

    private void doVersionCheck(Intent intent) {
        long delay = intent.getLongExtra(AppIntents.EXTRA_VALUE, 0L);
        boolean manual = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
        boolean wifi = NetworkUtils.isWifi(getApp());
        PreferenceController pc = getApp().getPreferenceController();
        long last = pc.getLastAutoVersionCheckTime();
        long now = System.currentTimeMillis();
        VersionInfo data = null;
        // Worked example: a last check 2 hours ago gives a delta of 7,200,000 ms. That is below
        // 14,400,000, so off Wi-Fi nothing runs; on Wi-Fi the check runs if the delta exceeds
        // TIME_HOUR. A manual request skips both tests.
        long delta = now - last;
        // automatic checks: every 4 hours, or every hour on Wi-Fi
        if (manual || delta > 14400000L
                || (delta > Constants.TIME_HOUR && wifi)) {
            // The delay applies only to automatic checks that will actually run, and it blocks
            // this worker thread through SystemClock.sleep.
            if (!manual && delay > 0) {
                SystemClock.sleep(delay);
            }
            // The time is stamped before the request and for manual checks too, so a failed or
            // manual check also restarts the automatic interval.
            pc.saveLastAutoVersionCheckTime();
            try {
                data = getApp().getDataController().checkVersion();
            } catch (Throwable e) {
                LogUtils.e(TAG, "doVersionCheck() ex=" + e);
            }
            StatUtils.onEvent(this, StatUtils.EVENT_AUTO_VERSION_CHECK);
        }
        // An event is posted in every case; data stays null when throttling skipped the check or
        // the request threw, and manual tells listeners which kind was asked for.
        postEvent(new VersionCheckEvent(data, manual));
    }

    private void doVersionDownload(Intent intent) {
        final VersionInfo data = intent.getParcelableExtra(AppIntents.EXTRA_DATA);
        if (data != null) {
            final File dest = getDownloadDestination(data);
            // An APK already downloaded is opened only if its package name and signatures match
            // this app; any other file at that path is deleted and fetched again.
            if (dest.exists() && isSignedLikeThisApp(dest)) {
                UIUtils.openFile(this, dest);
            } else {
                if (dest.exists()) {
                    dest.delete();
                }
                startDownloadUpdate(data);
            }
        }
    }

    /**
     * Reads signatures from the APK archive and compares the whole array with the installed
     * package's; Arrays.equals needs the same signatures in the same order. A null archive,
     * another package name or an empty signature list returns false.
     */
    private boolean isSignedLikeThisApp(final File apk) {
        final PackageManager pm = getPackageManager();
        final PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            final PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private File getDownloadDestination(final VersionInfo data) {
        // The file name is the MainApp.getPackage() value plus versionCode, so versionCode 123
        // ends in ".123.apk". startDownloadUpdate saves to the same name, which is why this lookup
        // finds earlier downloads.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                String.format("%1$s.%2$s.apk",MainApp.getPackage(), data.versionCode));
    }

    private void startDownloadUpdate(final VersionInfo data) {
        // Auto-close is switched off here and switched back on when the completion broadcast
        // arrives.
        setAutoCloseEnable(false);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // The receiver is registered before the request is enqueued, so a fast completion is
            // not missed.
            registerDownloadReceiver();
            Uri uri = Uri.parse(data.url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Downloads may use either mobile data or Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                            | DownloadManager.Request.NETWORK_WIFI);
            request.setTitle(getString(R.string.version_download_title,
                    getString(R.string.app_name), data.versionName));
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    String.format("%1$s.%2$s.apk",MainApp.getPackage(), data.versionCode));
            dm.enqueue(request);
        } catch (Exception e) {
            // fall back to opening the download url in a browser
            try {
                UIUtils.openUrl(this, data.url);
            } catch (Exception e2) {
            }
        }
    }

    private void onDownloadComplete(Intent intent) {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Ids below 1 are treated as missing, which covers the -1 default when the extra is
        // absent.
        if (id < 1) {
            return;
        }
        Uri uri = dm.getUriForDownloadedFile(id);
        // DownloadManager returns null when it has no finished file for the id; then nothing is
        // opened.
        if (uri != null) {
            String mime = dm.getMimeTypeForDownloadedFile(id);
            UIUtils.open(this, uri, mime);
            setAutoCloseEnable(true);
        }
    }

    private void registerDownloadReceiver() {
        // The guard stops a second download start from registering a duplicate receiver.
        if (mDownloadReceiver == null) {
            mDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistered on the first broadcast it receives, so each registration serves
                    // a single download.
                    unregisterDownloadReceiver();
                    final String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        onDownloadComplete(intent);
                        setAutoCloseEnable(true);
                    }
                }
            };
            registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private void unregisterDownloadReceiver() {
        // Nulling the field makes repeated calls, from the receiver and from onDestroy, do nothing
        // after the first.
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
    }

    private void doAssetsCheck(Intent intent) {
        doCopyShareThumbAssets();
    }

    private void doCopyShareThumbAssets() {
        File size96 = FileUtils.getShareThumbFile(this);
        // The bundled thumbnail is copied only once; an existing file is kept as it is.
        if (size96.exists()) {
            return;
        } else {
            try {
                MiscUtils.copyAssets(this, "app/share_thumb.jpg", size96);
            } catch (Exception ex) {
            }
        }
    }

    private void doNotificationsCheck() {
        // Nothing is fetched when the user is not logged in.
        if(getApp().isNotLogin()) {
            return;
        }
        final PreferenceController pc = getApp().getPreferenceController();
        final DataController dc = getApp().getDataController();
        // The stored time is read before it is overwritten below, and it decides whether to
        // announce new notifications.
        final long last = pc.getNotificationsLastUpdate();
        try {
            SimpleDate simpleDate = dc.getNotificationsLastUpdate();
            if (simpleDate != null && !StringUtils.isEmpty(simpleDate.lastUpdateTime)) {
                Date date = DateUtils.parseDate(simpleDate.lastUpdateTime);
                if (date != null) {
                    DataHolder.getInstance().setNotificationsLastUpdate(date.getTime());
                    pc.saveNotificationsLastUpdate(date.getTime());
                    // Example: with 1000 stored and 1500 from the server,
                    // NotificationsNewEvent(true) is posted; a server time of 1000 or earlier
                    // posts nothing, but the time is still saved.
                    if (date.getTime()> last) {
                        Bus.getDefault().post(new NotificationsNewEvent(true));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void doShortcutCheck() {
        final PreferenceController pc = getApp().getPreferenceController();
        final boolean installed = pc.isShortcutInstalled();
        // The shortcut is installed once and recorded, so later checks do nothing.
        if(!installed) {
            MiscUtils.installShortcut(this);
            pc.saveShortcutInstalled();
        }
    }

    public static void versionDownload(Context context, VersionInfo data) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(AppIntents.EXTRA_DATA, data);
        start(context, 10702, arguments);
    }

    /**
     * delay is in milliseconds and is passed to SystemClock.sleep before an automatic check that
     * will run.
     */
    public static void autoVersionCheck(Context context, long delay) {
        Bundle arguments = new Bundle();
        arguments.putLong(AppIntents.EXTRA_VALUE, delay);
        arguments.putBoolean(AppIntents.EXTRA_BOOLEAN, false);
        start(context, 10701, arguments);
    }

    /**
     * No delay extra is set, so getLongExtra yields 0, and the manual flag bypasses throttling.
     */
    public static void manualVersionCheck(Context context) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(AppIntents.EXTRA_BOOLEAN, true);
        start(context, 10701, arguments);
    }

    public static void notificationsCheck(Context context) {
        start(context, 10802);
    }

    public static void assetsCheck(Context context) {
        start(context, 10801);
    }

    public static void shortcutCheck(Context context) {
        start(context, 10901);
    }

    private static void start(Context context, int cmd) {
        start(context, cmd, null);
    }

    /**
     * Extras are added after the command, so a bundle that holds EXTRA_CMD would replace it.
     */
    private static void start(Context context, int cmd, Bundle arguments) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(AppIntents.EXTRA_CMD, cmd);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        context.startService(intent);
    }

    public static Intent getIntent(Context context, int cmd) {
        return getIntent(context, cmd, null);
    }

    /**
     * Builds the same intent as start but does not start the service, for callers that need the
     * intent itself.
     */
    public static Intent getIntent(Context context, int cmd, Bundle arguments) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(AppIntents.EXTRA_CMD, cmd);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    public static void postEvent(Object event) {
        Bus bus = Bus.getDefault();
        bus.post(event);
    }
}
