/*
 * Helpers for packages and the push service component. Most methods pass straight through to
 * next's PackageUtils. getRunningPushServices() scans the system's list of running services for
 * the PushService class in any app. isCurrentServiceRunning() narrows that list to this app's own
 * package.
 */
package com.talderex.push.internal.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.talderex.push.service.PushService;

import java.util.ArrayList;
import java.util.List;

/**
 * Package and component helpers of the push SDK; the general ones come from next's PackageUtils.
 */
public class PackageUtils {

    public static PackageInfo getCurrentPackageInfo(Context context) {
        return com.mcxiaoke.next.utils.PackageUtils.getCurrentPackageInfo(context);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return com.mcxiaoke.next.utils.PackageUtils.getPackageInfo(context, packageName);
    }

    public static boolean isDisabled(Context context, Class<?> clazz) {
        return com.mcxiaoke.next.utils.PackageUtils.isDisabled(context, clazz);
    }

    /**
     * These toggle this app's PushService component through the library, so the system can start
     * it or not.
     */
    public static void enablePushService(Context context) {
        com.mcxiaoke.next.utils.PackageUtils.enableComponent(context, PushService.class);
    }

    public static void disablePushService(Context context) {
        com.mcxiaoke.next.utils.PackageUtils.disableComponent(context, PushService.class);
    }

    /**
     * The running PushService of every app on the device that carries this SDK.
     */
    public static List<ActivityManager.RunningServiceInfo> getRunningPushServices(Context context) {
        List<ActivityManager.RunningServiceInfo> result = new ArrayList<ActivityManager.RunningServiceInfo>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than only the first few.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // The match is on the full class name alone, so a PushService running in another
                // app that carries the same SDK is counted too.
                if (PushService.class.getName().equals(info.service.getClassName())) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public static boolean isCurrentServiceRunning(Context context) {
        for (ActivityManager.RunningServiceInfo info : getRunningPushServices(context)) {
            // The result is true only when one of the matches belongs to this app's package.
            if (context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
