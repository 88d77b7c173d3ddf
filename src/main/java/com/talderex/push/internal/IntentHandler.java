/*
 * Builds the broadcasts that let apps embedding this push SDK decide which one runs PushService,
 * and routes the ones they receive. Every outgoing intent comes from createIntent, which stamps
 * the SDK version, package, app version and device id. handle is the entry point: SETTING intents
 * change stored settings and answer with a COMMAND_RESULT. START, CHECK, STOP and NOTICE compare
 * the sender's SDK version with BuildConfig.VERSION_CODE, and on a tie use a saved highest-version
 * package and install update times, to start and enable the local service or stop and disable it.
 * Other actions are passed to PushService only while Globals.sServiceRunning is set.
 */
package com.talderex.push.internal;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.push.BuildConfig;
import com.talderex.push.DebugConfig;
import com.talderex.push.PushClient;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.service.PushService;

import java.util.List;

public class IntentHandler {
    private static final String TAG = "DPush-v210:" + IntentHandler.class.getSimpleName();

    /**
     * When the package lookup returns null, an empty PackageInfo is used instead, so the intent
     * carries a null versionName and versionCode 0 rather than failing.
     */
    public static Intent createIntent(Context context, String action) {
        PackageInfo pi = PackageUtils.getCurrentPackageInfo(context);
        if (pi == null)
            pi = new PackageInfo();
        return createCustomIntent(context, action,
                BuildConfig.VERSION_CODE,
                context.getPackageName(),
                pi.versionName,
                pi.versionCode);
    }

    /**
     * service_package and package_name both carry appPackage. Any Throwable is logged and the
     * intent is still returned; if reading the device id throws, the intent holds only the action.
     */
    public static Intent createCustomIntent(Context context, String action,
                                            int sdkVersion, String appPackage, String appVersionName, int appVersionCode) {
        Intent intent = new Intent(action);
        try {
            String deviceId = Settings.getInstance(context).getDeviceId();
            intent.putExtra("service_version", sdkVersion);
            intent.putExtra("service_package", appPackage);
            intent.putExtra("package_name", appPackage);
            intent.putExtra("version_name", appVersionName);
            intent.putExtra("version_code", appVersionCode);
            intent.putExtra("extra_device_id", deviceId);
        } catch (Throwable e) {
            Log.e(TAG, "DEBUG createIntent() ex=" + e);
        }
        return intent;
    }

    /**
     * Unlike DebugSender.sendDebugMessage, this broadcast reaches only receivers holding the
     * CONTROL_SERVICE permission. The device id extra is written again after createIntent has set
     * it.
     */
    private static void sendDebugMessage(Context context, String message) {
        Intent intent = createIntent(context, "com.talderex.artery.action.DEBUG_MESSAGE");
        intent.putExtra("debug_message", message);
        // add extra device id
        intent.putExtra("extra_device_id",
                Settings.getInstance(context).getDeviceId());
        context.sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    public static void sendCommandResult(Context context, String command, String packageName,
                                         boolean success, String message) {
        // Returns without sending when context, command or target package is null, so a result
        // only ever goes to a named package. result_code is 0 on success and -1 on failure.
        if (context == null || command == null || packageName == null)
            return;
        Intent intent = createIntent(context, "com.talderex.artery.action.COMMAND_RESULT");
        intent.putExtra("extra_command", command);
        intent.putExtra("result_code", success ? 0 : -1);
        intent.putExtra("result_message", message);
        intent.setPackage(packageName);
        context.sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    public static void sendStatusNoticeToPackage(Context context, String packageName) {
        Intent intent = createIntent(context, "com.talderex.artery.action.NOTICE");
        intent.setPackage(packageName);
        PushClient.getInstance(context).sendIntent(intent);
    }

    /**
     * No target package is set, unlike sendCheckServiceToPackage, so the CHECK is not limited to
     * one app.
     */
    public static void sendCheckServiceToAll(Context context) {
        Intent intent = createIntent(context, "com.talderex.artery.action.CHECK");
        PushClient.getInstance(context).sendIntent(intent);
    }

    public static void sendCheckServiceToPackage(Context context, String packageName) {
        Intent intent = createIntent(context, "com.talderex.artery.action.CHECK");
        intent.setPackage(packageName);
        PushClient.getInstance(context).sendIntent(intent);
    }

    /**
     * Returns true only when an action other than SETTING, START, CHECK, STOP or NOTICE was handed
     * to PushService. Those five named actions return false even when they start the service, and
     * a null context or intent also gives false.
     */
    public static boolean handle(Context context, Intent intent) {
        if (context == null || intent == null)
            return false;
        boolean handled = false;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return handled;
        // A missing service_version reads as 0, so a sender that omits it ranks as the lowest
        // version. A null packageName makes isFromSamePackage false, but the empty check below
        // then rejects the intent.
        int sdkVersion = intent.getIntExtra("service_version", 0);
        String packageName = intent.getStringExtra("package_name");
        String currentPackage = context.getPackageName();
        boolean isFromSamePackage = currentPackage.equals(packageName);
        if (TextUtils.isEmpty(packageName)) {
            logw(context, "handle() no package name, ignore action");
            return handled;
        }
        // SETTING is handled before the max-SDK bookkeeping and whatever the sender's version.
        // extra_type 1 sets debug mode, 2 the receiver class and 3 the no-disturbing window; any
        // other value, including a missing one, does nothing.
        if ("com.talderex.artery.action.SETTING".equals(action)) {
            int type = intent.getIntExtra("extra_type", 0);
            switch (type) {
                case 1:
                    handleSetDebug(context, intent);
                    break;
                case 2:
                    handleSetReceiver(context, intent);
                    break;
                case 3:
                    handleSetNoDisturbing(context, intent);
                    break;
                default:
                    break;
            }
            return handled;
        }
        // Only other packages can raise the recorded highest SDK version.
        if (!isFromSamePackage)
            updateMaxSdkInfo(context, sdkVersion, packageName);
        if ("com.talderex.artery.action.START".equals(action)) {
            Logger.startTrace("handleStart()");
            // debug_state true is applied through handleSetDebug before starting; false leaves the
            // current setting, so START can switch debug on but never off.
            boolean debugState = intent.getBooleanExtra("debug_state", false);
            if (debugState)
                handleSetDebug(context, intent);
            handleActionStart(context, intent, sdkVersion, packageName, BuildConfig.VERSION_CODE);
            // The start path is timed, and a run over 200 ms is logged with Logger.fw.
            long time = Logger.stopTrace("handleStart()");
            if (time > 200)
                Logger.fw(TAG, "handleStart() using too long " + time + "ms");
        } else if ("com.talderex.artery.action.CHECK".equals(action)) {
            // A CHECK that this package sent to itself is skipped.
            if (!isFromSamePackage)
                handleActionCheck(context, sdkVersion, BuildConfig.VERSION_CODE, packageName);
        } else if ("com.talderex.artery.action.STOP".equals(action)) {
            handleActionStop(context);
        } else if ("com.talderex.artery.action.NOTICE".equals(action)) {
            // Replies only to another package with a lower SDK version. For example, with
            // VERSION_CODE 5, a NOTICE from 4 gets our own NOTICE back. The receiver at 4 then
            // sees a higher sender and stays silent, so the exchange ends after one reply.
            if (!isFromSamePackage && BuildConfig.VERSION_CODE > sdkVersion) {
                Logger.v(TAG, "handle() status notice, from lower version, send response");
                sendStatusNoticeToPackage(context, packageName);
            }
        } else if (BuildConfig.VERSION_CODE >= sdkVersion) {
            // isRunning is only logged; the decision uses Globals.sServiceRunning.
            boolean isRunning = PackageUtils.isCurrentServiceRunning(context);
            Logger.v(TAG, "handle() action " + action + " running=" + isRunning + "");
            if (Globals.sServiceRunning) {
                handleIntent(intent, context, false);
                handled = true;
            }
        } else {
            Logger.v(TAG, "handle() current version lower, ignore " + action);
        }
        return handled;
    }

    private static void handleActionStop(Context context) {
        logd(context, "handleActionStop() force stop service");
        stopPushService(context, "(receive stop service action)");
    }

    /**
     * If the sender's version is higher, our service is stopped unless PushService is already
     * disabled. On a tie, two checks run in turn and both may stop it: a recorded higher-version
     * package, then a sender updated after us. Example of the second check: ours updated at time
     * 100, caller at 200, so ours is old and stops. A lower sender changes nothing.
     */
    private static void handleActionCheck(Context context, int sdkVersion, int currentSdkVersion, String packageName) {
        Logger.v(TAG, "handleActionCheck() from " + packageName + "-" + sdkVersion + ", current=" + currentSdkVersion);
        if (currentSdkVersion < sdkVersion) {
            if (!PackageUtils.isDisabled(context, PushService.class)) {
                logw(context, "handleActionCheck() current version is lower, stop service");
                stopPushService(context, "(current version is lower)");
            }
        } else if (currentSdkVersion == sdkVersion) {
            if (isHigherVersionFound(context) && !PackageUtils.isDisabled(context, PushService.class)) {
                String pkg = Settings.getInstance(context).getMaxSdkPackage();
                logw(context, "handleActionCheck() higher version found, stop service, higher package is " + pkg);
                stopPushService(context, "(current version is lower)");
            }
            if (isCurrentPackageOld(context, packageName) && !PackageUtils.isDisabled(context, PushService.class)) {
                logw(context, "handleActionCheck() current package is old, stop service, caller package is " + packageName);
                stopPushService(context, "(current version is lower)");
            }
        } else {
            Logger.v(TAG, "handleActionCheck() from lower version, ignore");
        }
    }

    /**
     * Synchronized on the class, so START intents arriving together go through the
     * compare-and-start steps one at a time. Returns false when our version is lower and true when
     * it is higher, even if startService fails. On a tie it returns handleStartCheck's result.
     */
    private static synchronized boolean handleActionStart(Context context, Intent intent,
                                                          int sdkVersion, String packageName, int currentSdkVersion) {
        boolean handled = true;
        Logger.v(TAG, "handleStart() from " + packageName + "-v" + sdkVersion);
        // save package info
        String packageVersion = intent.getStringExtra("version_name");
        // Every caller's package and version name are saved first, even when this service is about
        // to stop.
        Settings.getInstance(context).saveAppPackage(packageName, packageVersion);
        if (currentSdkVersion < sdkVersion) {
            logw(context, "handleStart() current version lower, stop service, caller is " + packageName);
            stopPushService(context, "(current version is lower)");
            handled = false;
        } else if (currentSdkVersion > sdkVersion) {
            // check device id
            String deviceId = intent.getStringExtra("extra_device_id");
            // A device id sent by a lower-version caller is passed to Settings; saveDeviceId's
            // result only decides whether the update is logged.
            if (!TextUtils.isEmpty(deviceId)) {
                boolean saved = Settings.getInstance(context).saveDeviceId(deviceId);
                if (saved)
                    logd(context, "handleStart() device id updated from " + packageName);
            }
            logd(context, "handleStart() current version higher," +
                    "handle intent, send check service");
            PackageUtils.enablePushService(context);
            handleIntent(intent, context, true);
            // A caller running this handler stops its own service on a CHECK from a higher
            // version, so after starting ours we send it CHECK and then NOTICE.
            sendCheckServiceToPackage(context, packageName);
            sendStatusNoticeToPackage(context, packageName);
        } else {
            Logger.v(TAG, "handleStart() same version, check package");
            handled = handleStartCheck(context, intent, packageName);
        }
        return handled;
    }


    /**
     * Tie-break for equal SDK versions, in order: a recorded higher-version package wins; then the
     * caller, if its package was updated after ours; then another running push service, if its
     * package was updated after ours. Only when none applies do we start and send CHECK, so the
     * caller runs the same comparison from its side and the newer install survives.
     */
    private static boolean handleStartCheck(Context context, Intent intent, String packageName) {
        boolean handled = false;
        if (isHigherVersionFound(context)) {
            String pkg = Settings.getInstance(context).getMaxSdkPackage();
            logw(context, "handleStartCheck() higher version found, " +
                    "stop service, higher package is " + pkg);
            stopPushService(context, "(found higher service version)");
        } else if (isCurrentPackageOld(context, packageName)) {
            logw(context, "handleStartCheck() current is older than caller, stop " +
                    "service, caller is " + packageName);
            stopPushService(context, "(current package old than caller)");
        } else {
            // Only the first running push service owned by another package is compared.
            PackageInfo runningInfo = getOtherRunningServiceInfo(context);
            if (runningInfo != null && isCurrentPackageOld(context, runningInfo.packageName)) {
                logw(context, "handleStartCheck() current is older than running, " +
                        "stop service, running is " + runningInfo.packageName);
                stopPushService(context, "(current package old than running)");
            } else {
                Logger.v(TAG, "handleStartCheck() no other running services");
                logd(context, "handleStartCheck() version and last update " +
                        "check passed, handle intent");
                handled = true;
                handleIntent(intent, context, true);
                sendCheckServiceToPackage(context, packageName);
            }
        }
        return handled;
    }

    //
    // Helper
    //
    private static boolean isHigherVersionFound(Context context) {
        // checkMaxSdkPackage is called before the stored package and version are read. An empty
        // stored package means no higher version, whatever version is stored. Example: stored
        // package set with version 7 and VERSION_CODE 5 gives true; the same with an empty package
        // gives false.
        boolean found = false;
        Settings settings = Settings.getInstance(context);
        settings.checkMaxSdkPackage();
        int maxVersion = settings.getMaxSdkVersion();
        String maxPackage = settings.getMaxSdkPackage();
        if (!TextUtils.isEmpty(maxPackage)) {
            Logger.v(TAG, "handleStartCheck() maxSdk=" + maxPackage + "-v" + maxVersion);
            if (BuildConfig.VERSION_CODE < maxVersion)
                found = true;
        }
        return found;
    }

    /**
     * packageName must be non-null. Gives true only when the other package's lastUpdateTime is
     * strictly later than ours. Our own package, equal times, or a package that is not installed
     * give false.
     */
    private static boolean isCurrentPackageOld(Context context, String packageName) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        if (!packageName.equals(context.getPackageName())) {
            try {
                PackageInfo callerInfo = pm.getPackageInfo(packageName, 0);
                PackageInfo currentInfo = pm.getPackageInfo(context.getPackageName(), 0);
                Logger.v(TAG, "isCurrentPackageOld() from package=" + callerInfo.packageName);
                if (currentInfo.lastUpdateTime < callerInfo.lastUpdateTime)
                    result = true;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "isCurrentPackageOld() package not found:" + packageName);
            }
        } else {
            Logger.v(TAG, "isCurrentPackageOld() from current package, return false");
        }
        return result;
    }

    /**
     * The reply goes to the package named in the intent and always reports success.
     */
    private static void handleSetDebug(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        boolean state = intent.getBooleanExtra("debug_state", false);
        DebugConfig.setEnabled(context, state, "ServiceReceiver.handleSetDebug()");
        sendCommandResult(context, "com.talderex.artery.command.SET_DEBUG_MODE", packageName, true, "ok");
    }

    private static void handleSetReceiver(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        String className = intent.getStringExtra("class_name");
        logv(context, "handleSetReceiver() className=" + className);
        // An empty or missing class_name is reported as a failure and nothing is saved.
        if (!TextUtils.isEmpty(className)) {
            Settings.getInstance(context).saveReceiverClass(packageName, className);
            sendCommandResult(context, "com.talderex.artery.command.SET_RECEIVER",
                    packageName, true, "ok");
        } else {
            sendCommandResult(context, "com.talderex.artery.command.SET_RECEIVER",
                    packageName, false, "no class name");
        }
    }

    private static void handleSetNoDisturbing(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        // Missing bounds default to 0, and both values are saved as given; no ordering or range is
        // enforced here.
        int start = intent.getIntExtra("extra_start", 0);
        int end = intent.getIntExtra("extra_end", 0);
        logv(context, "handleSetNoDisturbing() start=" + start + " end=" + end +
                " for " + packageName);
        Settings.getInstance(context).saveNoDisturbing(packageName, start, end);
        sendCommandResult(context, "com.talderex.artery.command.SET_NO_DISTURBING",
                packageName, true, "ok");
    }

    private static void updateMaxSdkInfo(Context context, int sdkVersion, String
            packageName) {
        // Example: with VERSION_CODE 5, a sender at 6 is recorded and one at 5 is not, so equal or
        // lower senders never change the stored value through this path.
        if (sdkVersion > BuildConfig.VERSION_CODE)
            Settings.getInstance(context).saveMaxSdkInfo(packageName, sdkVersion);
    }

    /**
     * Returns null when no push services are running, when none belongs to another package, or
     * when the owner's PackageInfo cannot be found.
     */
    private static PackageInfo getOtherRunningServiceInfo(Context context) {
        PackageInfo packageInfo = null;
        List<ActivityManager.RunningServiceInfo> services =
                PackageUtils.getRunningPushServices(context);
        if (services == null || services.isEmpty())
            return packageInfo;

        // get other packages that have the push service
        ActivityManager.RunningServiceInfo runningServiceInfo = null;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (!context.getPackageName().equals(service.service.getPackageName())) {
                runningServiceInfo = service;
                break;
            }
        }
        if (runningServiceInfo != null && runningServiceInfo.service != null) {
            PackageManager pm = context.getPackageManager();
            try {
                packageInfo = pm.getPackageInfo(runningServiceInfo.service.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "getRunningServiceInfo() package not found");
            }
        }
        return packageInfo;
    }

    /**
     * Stops PushService, then disables the component through PackageUtils. enablePushService, or
     * handleIntent with enable true, reverses the disable.
     */
    private static void stopPushService(Context context, String reason) {
        Logger.v(TAG, "handle() stop and disable push service for " + reason);
        Intent service = new Intent(context, PushService.class);
        context.stopService(service);
        PackageUtils.disablePushService(context);
    }

    /**
     * Copies the incoming intent so PushService gets its action and extras, with the target set
     * explicitly to our PushService. Returns true only if startService gave back a component; any
     * Throwable is logged and gives false.
     */
    private static boolean handleIntent(Intent intent, Context context, boolean enable) {
        boolean handled = false;
        try {
            if (enable)
                PackageUtils.enablePushService(context);
            Intent serviceInt = new Intent(intent).setClass(context, PushService.class);
            ComponentName componentName = context.startService(serviceInt);
            Logger.v(TAG, "handleIntent() service started=" + componentName + " enable=" + enable);
            if (componentName != null)
                handled = true;
        } catch (Throwable ex) {
            Logger.e(TAG, "handleIntent() failed to start service, ex=" + ex);
        }
        return handled;
    }

    /**
     * logv, logd and logw always log. In debug mode they also broadcast the prefixed text through
     * this class's permission-restricted sendDebugMessage.
     */
    private static void logv(Context context, String message) {
        Logger.v(TAG, message);
        if (DebugConfig.DEBUG)
            sendDebugMessage(context, "[VERBOSE] " + message);
    }

    private static void logd(Context context, String message) {
        Logger.d(TAG, message);
        if (DebugConfig.DEBUG)
            sendDebugMessage(context, "[DEBUG] " + message);
    }

    private static void logw(Context context, String message) {
        Logger.w(TAG, message);
        if (DebugConfig.DEBUG)
            sendDebugMessage(context, "[WARNING] " + message);
    }
}
