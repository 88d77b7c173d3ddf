/*
 * Keeps push Settings in step with package changes on the device and restarts push services
 * afterwards. Removing a package clears its stored app and no-disturbing entries, and also the
 * saved max-SDK record if that record named it. Replacing the max-SDK package refreshes its stored
 * version code. Each branch that finds a package name, and the update of this app itself, ends by
 * waking the services; both replace cases also send a service check to all.
 */
package com.talderex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talderex.push.DebugConfig;
import com.talderex.push.PushClient;
import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.PackageUtils;

public class PackageReceiver extends BroadcastReceiver {
    public static final String TAG = "DPush-v210:" + PackageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if(intent == null) {
            return;
        }

        final Uri uri = intent.getData();
        final String action = intent.getAction();
        final Context context = ctx.getApplicationContext();

        if(DebugConfig.DEBUG) {
            final int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
            Logger.v(TAG, "onReceive() package " + action + " pkg=" + uri + " uid=" + uid);
        }

        if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // [Intent.ACTION_PACKAGE_REMOVED]
            if(uri != null) {
                // The data URI has the form "package:com.example.app", so the scheme-specific part
                // is the bare package name "com.example.app".
                final String packageName = uri.getSchemeSpecificPart();
                if(!TextUtils.isEmpty(packageName)) {
                    // 清除被卸载应用的记录
                    final Settings settings = Settings.getInstance(context);
                    settings.removeAppPackage(packageName);
                    settings.removeNoDisturbing(packageName);
                    // The max-SDK record is cleared only when it names the removed package; a
                    // record for any other package is left alone.
                    String savedMaxSdkPkg = settings.getMaxSdkPackage();
                    if(packageName.equals(savedMaxSdkPkg)) {
                        Logger.v(TAG, "onReceive() package removed:" + packageName);
                        settings.clearMaxSdkPackage();
                    }

                    PushClient.Helper.wakeUpServices(context);
                }
            }
        } else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // [Intent.ACTION_PACKAGE_REPLACED]
            if (uri != null) {
                final String packageName = uri.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(packageName)) {
                    Settings settings = Settings.getInstance(context);
                    String savedMaxSdkPkg = settings.getMaxSdkPackage();
                    if (packageName.equals(savedMaxSdkPkg)) {
                        // 更新已保存的最高SDK应用的版本信息
                        PackageInfo info = PackageUtils.getPackageInfo(context, packageName);
                        // The fresh PackageInfo supplies the new versionCode; if it cannot be
                        // read, the previously saved record is kept unchanged.
                        if (info != null) {
                            settings.saveMaxSdkInfo(info.packageName, info.versionCode);
                            Logger.v(TAG, "onReceive() package added:" + info.packageName + "-v" + info.versionCode);
                        }
                    }
                    PushClient.Helper.wakeUpServices(context);
                    IntentHandler.sendCheckServiceToAll(context);
                }
            }
        } else if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // [ACTION_MY_PACKAGE_REPLACED]
            PushClient.Helper.wakeUpServices(context);
            // Sent for this app's own update without any package name from the URI, so every
            // service is asked to recheck after the new code is installed.
            IntentHandler.sendCheckServiceToAll(context);
            if (DebugConfig.DEBUG) {
                Logger.d(TAG, "package receiver, my package replaced:" + context.getPackageName());
            }
        }
    }

}
