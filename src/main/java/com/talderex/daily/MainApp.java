/*
 * Sets up the process-wide application object. It holds the singleton, screen metrics, the package
 * version and channels, the decrypted API key and secret, and one instance of each controller and
 * data store. onCreate runs the setup steps in a fixed order, and only when PushClient allows this
 * process to initialize; otherwise every field stays unset and get() returns null. Other code
 * reaches these pieces through the getters. The account login and logout callbacks keep the data
 * controller's session, the user store and the preferences in step with the active account.
 * encrypt and decrypt derive an AES key and IV from the package name and the app signature.
 */
package com.talderex.daily;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.talderex.daily.account.AccountController;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.account.IAccountChangeCallback;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.OfflineController;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.controller.TaskController;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.db.UserDataStore;
import com.talderex.daily.service.ReadMarkService;
import com.talderex.daily.theme.AppTheme;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.ViewUtils;
import com.talderex.daily.wxapi.WeixinHelper;
import com.talderex.push.PushClient;
import com.facebook.stetho.Stetho;
import com.mcxiaoke.next.Charsets;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.CryptoUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.mcxiaoke.packer.helper.PackerNg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.fabric.sdk.android.Fabric;

import java.io.File;

@SuppressWarnings("unused")
public class MainApp extends Application implements IAccountChangeCallback {
    public static final String TAG = MainApp.class.getSimpleName();
    public static final boolean DEBUG = false;

    private static final String APP_CONFIG_NAME = "com.talderex.daily.json";
    private static final String META_DOUBAN_CHANNEL = "Douban_Channel";
    private static final String META_UMENG_CHANNEL = "UMENG_CHANNEL";

    /**
     * Set in initApp. It is null before onCreate reaches that step, and also when the push check
     * stops setup.
     */
    private static MainApp sInstance;

    /**
     * Read from the installed package in initPackageInfo, and left null if that lookup fails.
     */
    private static String sVersionName;

    /**
     * Both channels are read from manifest meta-data keys in initPackageInfo.
     */
    private static String sDoubanChannel;
    private static String sUmengChannel;


    /**
     * The three bar heights are in dp and stay 0 when their lookup in initResources throws.
     */
    private int mActionBarHeightDp;
    private int mSystemBarHeightDp;
    private int mScreenHeight;
    private int mScreenWidth;
    private int mStatusBarHeightDp;
    private int mRawScreenWidth;
    private int mRawScreenHeight;

    private float mDensity;

    private String mApiKey;
    private String mApiSecret;
    /**
     * Filled lazily by getUDID.
     */
    private String mUDID;
    private IWXAPI mWeixinApi;


    // controllers
    private AccountController mAccountController;
    private CacheController mCacheController;
    private DataController mDataController;
    private PreferenceController mPreferenceController;
    private TaskController mTaskController;
    private AppDataStore mDataStore;
    private UserDataStore mUserStore;
    private OfflineController mOfflineController;

    private AppTheme mAppTheme;

    /**
     * Read from preferences in initControllers and changed by setDeveloperMode. It drives both
     * isTestMode and configDebug.
     */
    private boolean mDeveloperMode;

    /**
     * Returns the instance stored by initApp, which can be null. get(Context) instead casts the
     * application context, so it works anywhere a Context is available.
     */
    public static MainApp get() {
        return sInstance;
    }

    public static MainApp get(Context context) {
        return (MainApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When the push client says not to initialize, all setup is skipped and the controllers
        // remain null, which is why onLowMemory checks for null.
        if (!PushClient.Helper.shouldInitApp(this)) {
            return;
        }
        // The order matters. initApp must store the singleton and decrypt the keys first.
        // Controllers must exist before configDebug reads developer mode and before initStat asks
        // the account controller for the active id.
        initApp();
        initResources();
        initPackageInfo();
        initControllers();
        initData();
        configDebug();
        initStat();
        WeixinHelper.register(this);
        Stetho.initialize(Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build());
        LogUtils.d(TAG, "Market:" + PackerNg.getMarket(this));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Checked first because the image loader is set up in initData, which may not have run or
        // may have failed.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        if (mCacheController != null) {
            mCacheController.clear();
        }
    }

    private void initApp() {
        LogUtils.d(TAG, "initApp()");
        sInstance = this;
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        // Decryption needs only the package name and the app signature, so it can run before any
        // controller exists.
        mApiKey = decrypt("CAgrrkMf5OpnKDPE0tSm93PsK/eRrTFfa6fpQuuk4OSdgXuvu8vxK6aOPctDbh/0");
        mApiSecret = decrypt("82uhhJGZu7tXvn5MtZ/yj7uttG/4h3wHjTvcMtp5YDY=");
    }

    private void initResources() {
        LogUtils.d(TAG, "initResources");
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        final Point point = ViewUtils.getScreenRawSize(display);
        this.mDensity = dm.density;
        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;
        this.mRawScreenWidth = point.x;
        this.mRawScreenHeight = point.y;

        // A failure here leaves the remaining heights at 0. For example, if the action bar lookup
        // throws, the system bar height is never read.
        try {
            this.mStatusBarHeightDp = ViewUtils.getStatusBarHeightInDp(this);
            this.mActionBarHeightDp = ViewUtils.getActionBarHeightInDp(this);
            this.mSystemBarHeightDp = ViewUtils.getSystemBarHeightInDp(this);
        } catch (final Exception e) {
            // ignore
        }
    }

    private void initPackageInfo() {
        LogUtils.d(TAG, "initPackageInfo");
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            sVersionName = packageInfo.versionName;

            // GET_META_DATA is required; without it Android leaves metaData out of the returned
            // ApplicationInfo.
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;
            sDoubanChannel = metaData.getString(META_DOUBAN_CHANNEL);
            sUmengChannel = metaData.getString(META_UMENG_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void initControllers() {
        LogUtils.d(TAG, "initControllers()");
        // One try block wraps every constructor. An exception therefore leaves that controller and
        // all later ones null, and the login restore below is skipped.
        try {
            mPreferenceController = new PreferenceController(this);
            // Read before DataController, whose setup applies the custom API host in test mode.
            mDeveloperMode = mPreferenceController.isDeveloperMode();
            mDataController = new DataController(this);
            mTaskController = new TaskController(this);
            mDataStore = new AppDataStore(this);
            mUserStore = new UserDataStore(this);
            mAccountController = new AccountController(this);
            mCacheController = new CacheController(this);
            mOfflineController = new OfflineController(this);
            mAppTheme = new AppTheme(this);
            mWeixinApi = WXAPIFactory.createWXAPI(this, WeixinHelper.APP_ID, false);

            // Restores a saved login: the user store is opened for the active id, and the data
            // controller receives the account's token.
            if (isLogin()) {
                String userId = getActiveIdStr();
                mUserStore.onInit(userId);
                mDataController.setSession(getActiveAccount().getToken());
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    private void initData() {
        try {
            // Throwable is caught so that a failure in image loader setup cannot stop onCreate.
            ImageUtils.initImageLoader(this);
        } catch (Throwable e) {
        }
    }

    private void initStat() {
        LogUtils.d(TAG, "initStat()");
        if (!DEBUG) {
            // DEBUG is a compile-time false, so this handler is always installed. It prints
            // the stack trace and passes the exception on to the previous handler.
            setUncaughtExceptionHandlers();
        }

        // DEBUG is false, so the Crashlytics core is built enabled.
        Crashlytics crashlytics = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(DEBUG).build())
                .build();
        Fabric.with(this, crashlytics);

        StatUtils.setChannel(this);
        StatUtils.init(this, getActiveId());
    }

    private void setUncaughtExceptionHandlers() {
        // Captured before the default handler is replaced. If no previous handler was installed,
        // the exception is only printed.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }
    // -- Controllers

    public PreferenceController getPreferenceController() {
        return mPreferenceController;
    }

    public DataController getDataController() {
        return mDataController;
    }

    public TaskController getTaskController() {
        return mTaskController;
    }

    public AccountController getAccountController() {
        return mAccountController;
    }

    public AppDataStore getAppDataStore() {
        return mDataStore;
    }

    public UserDataStore getUserDataStore() {
        return mUserStore;
    }

    public CacheController getCacheController() {
        return mCacheController;
    }

    public OfflineController getOfflineController() {
        return mOfflineController;
    }
    // -- Controllers

    public AppTheme getAppTheme() {
        return mAppTheme;
    }

    public void applyTheme(Activity activity) {
        getAppTheme().applyTheme(activity);
    }

    public AppTheme.ThemeMode getCurrentTheme() {
        return getAppTheme().getTheme();
    }

    public IWXAPI getWeixinApi() {
        return mWeixinApi;
    }

    public static String getPackage() {
        return "com.talderex.daily";
    }

    /**
     * A fixed value, not read from PackageInfo the way the version name is.
     */
    public static int getVersionCode() {
        return 177;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static String getDoubanChannel() {
        return sDoubanChannel;
    }

    public static String getUmengChannel() {
        return sUmengChannel;
    }

    public boolean isTestMode() {
        // Comparing two fixed literals always gives false, so the result is the developer mode
        // flag alone.
        return "beta".equalsIgnoreCase("release") || isDeveloperMode();
    }

    /**
     * True only when external storage is mounted and the config file sits at its root.
     */
    public static boolean hasAppConfig() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && new File(Environment.getExternalStorageDirectory(), APP_CONFIG_NAME).exists();
    }

    private void configDebug() {
        // Developer mode logs DEBUG and above to the console and ERROR and above to file.
        // Otherwise both use ASSERT, which keeps only assert-level messages.
        if (isDeveloperMode()) {
            LogUtils.setLevel(Log.DEBUG);
            LogUtils.setFileLoggingLevel(this, Log.ERROR);
        } else {
            LogUtils.setLevel(Log.ASSERT);
            LogUtils.setFileLoggingLevel(this, Log.ASSERT);
        }
    }

    private boolean isDeveloperMode() {
        return mDeveloperMode;
    }

    /**
     * The flag is updated first so that configDebug sees the new value. The data controller is
     * told as well, matching the developer setting its setup reads at startup.
     */
    public void setDeveloperMode(boolean value) {
        this.mDeveloperMode = value;
        getDataController().setDeveloperMode(value);
        configDebug();
    }

    public String getUDID() {
        // Fetched from the push client on first use, and again whenever the stored value is null
        // or empty.
        if (StringUtils.isEmpty(mUDID)) {
            mUDID = PushClient.getInstance(this).getDeviceId();
        }
        return mUDID;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getApiSecret() {
        return mApiSecret;
    }

    public float getDensity() {
        return mDensity;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getRawScreenWidth() {
        return mRawScreenWidth;
    }

    public int getRawScreenHeight() {
        return mRawScreenHeight;
    }

    public int getStatusBarHeightDp() {
        return mStatusBarHeightDp;
    }

    public int getActionBarHeightDp() {
        return mActionBarHeightDp;
    }

    public int getSystemBarHeightDp() {
        return mSystemBarHeightDp;
    }

    /**
     * These account helpers call through to the account controller, so they require
     * initControllers to have built it.
     */
    public boolean isLogin() {
        return getAccountController().isLogin();
    }
    public boolean isNotLogin() {
        return !isLogin();
    }

    public long getActiveId() {
        return getAccountController().getActiveId();
    }

    public String getActiveIdStr() {
        return String.valueOf(getActiveId());
    }

    public String getActiveUid() {
        return getAccountController().getActiveUid();
    }

    public String getActiveName() {
        return getAccountController().getActiveName();
    }

    public AccountInfo getActiveAccount() {
        return getAccountController().getActiveAccount();
    }

    public String getAccessToken() {
        AccountInfo ai = getActiveAccount();
        // Null when there is no active account.
        return ai == null ? null : ai.getAccessToken();
    }

    @Override
    public void onAccountLogin(AccountInfo newAccount) {
        LogUtils.v("onAccountLogin() newAccount=" + AccountInfo.dump(newAccount));
        // The notification badge is reset on both login and logout.
        StateMachine.getInstance().setShowNotificationBadge(false);
        // A null account skips the session and store updates, but read marks are still restored
        // and the toast is still shown.
        if (newAccount != null) {
            String userId = newAccount.getIdStr();
            String uid = newAccount.getUid();
            String userName = newAccount.getName();
            getDataController().setSession(newAccount.getToken());
            getUserDataStore().onLogin(null, userId);
            getPreferenceController().saveLastActiveUser(uid, userName);
            getPreferenceController().onLogin(null, userId);
            Crashlytics.setUserName(newAccount.getUid());
        }
        ReadMarkService.restore(this, false);
        AndroidUtils.showLongToast(this, R.string.msg_login_cloud_sync_tips);
    }

    @Override
    public void onAccountLogout(AccountInfo oldAccount) {
        LogUtils.d("onAccountLogout() oldAccount=" + AccountInfo.dump(oldAccount));
        StatUtils.onLogout(this);
        StateMachine.getInstance().setShowNotificationBadge(false);
        String oldUserId = oldAccount == null ? null : oldAccount.getIdStr();
        // The session is cleared even when no old account is given. The per-user store and
        // preference cleanup runs only when the old account's id is known.
        getDataController().setSession(null);
        if (oldUserId != null) {
            getUserDataStore().onLogout(oldAccount.getIdStr());
            getPreferenceController().onLogout(oldUserId);
        }
    }

    @Override
    public void onAccountRemoved(AccountInfo account) {
        LogUtils.v("onAccountRemoved() account=" + AccountInfo.dump(account));
    }

    @Override
    public void onAccountAdded(AccountInfo account) {
        LogUtils.v("onAccountAdded() account=" + AccountInfo.dump(account));
    }

    /**
     * encrypt and decrypt share doCrypt, so text encrypted here decrypts only under the same
     * package name and signature.
     */
    public String encrypt(String text) {
        return doCrypt(text, false);
    }

    public String decrypt(String text) {
        return doCrypt(text, true);
    }

    private String doCrypt(String text, boolean decrypt) {
        // APP的签名信息作为CRYPTO API的密码
        String password = AndroidUtils.getSignature(this);
        // 由包名和APP的签名信息计算SHA1
        String keyInput = getPackage() + password;
        // The UTF-8 bytes of the hash string must number at least 32. The key takes bytes 0 to 23
        // and the IV takes bytes 16 to 31, so bytes 16 to 23 appear in both.
        byte[] someBytes = CryptoUtils.HASH.sha1(keyInput).getBytes(Charsets.UTF_8);
        // 由哈希计算的到的SHA1密码里面分析出AES算法的KEY与IV
        final byte[] key = new byte[24];
        System.arraycopy(someBytes, 0, key, 0, key.length);
        final byte[] iv = new byte[16];
        System.arraycopy(someBytes, 16, iv, 0, iv.length);
        // The signature string is passed along with the derived key and IV.
        return decrypt ? CryptoUtils.AES.decrypt(text, password, key, iv) :
                CryptoUtils.AES.encrypt(text, password, key, iv);

    }
}
