package com.talderex.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.service.IntentActionService;

import java.util.List;
import java.util.UUID;

/**
 * The app's entry to the push SDK.
 */
public class PushClient {
    private static PushClient sInstance;

    private final Context mContext;

    public static synchronized PushClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PushClient(app);
        }
        return sInstance;
    }

    private PushClient(Context context) {
        mContext = context;
    }

    /**
     * Asks every app with this SDK (this one included) to start; their IntentActionServices decide
     * which PushService runs.
     */
    public void start() {
        DebugConfig.load(mContext);
        sendIntent(IntentHandler.createIntent(mContext, "com.talderex.artery.action.START"));
    }

    /**
     * Sends a control intent to the IntentActionService of the intent's package, or of every app
     * with this SDK when it names none.
     */
    public boolean sendIntent(Intent intent) {
        return IntentActionService.sendIntent(mContext, intent);
    }

    /**
     * The device id is made once, at the first call, and kept in Settings.
     */
    public synchronized String getDeviceId() {
        Settings settings = Settings.getInstance(mContext);
        String deviceId = settings.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            settings.saveDeviceId(deviceId);
        }
        return deviceId;
    }

    public static class Helper {

        /**
         * True in the app's main process (or when the process can't be told); other processes,
         * such as those of push services, leave the app uninitialised.
         */
        public static boolean shouldInitApp(Context context) {
            String processName = null;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
            return processName == null || processName.equals(context.getPackageName());
        }

        /**
         * The package whose PushService runs on the device, "none" when none runs.
         */
        public static String getRunningPushService(Context context) {
            List<ActivityManager.RunningServiceInfo> services = PackageUtils.getRunningPushServices(context);
            return services.isEmpty() ? "none" : services.get(0).service.getPackageName();
        }

        /**
         * After a package change the push services are started again and pick anew which runs.
         */
        public static void wakeUpServices(Context context) {
            getInstance(context).start();
        }
    }
}
