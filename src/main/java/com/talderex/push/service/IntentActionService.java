/*
 * Forwards an Intent to push services in other apps by wrapping it as the "extra_intent" extra of
 * a start-service request. On the receiving side onStartCommand unwraps it and passes it to
 * IntentHandler. sendIntent targets the single package set on the intent, or else every service
 * that resolves the shared action.
 */
package com.talderex.push.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.push.internal.IntentHandler;

import java.util.List;

public class IntentActionService extends Service {
    private static final String TAG = "DPush-v210:" + IntentActionService.class.getSimpleName();

    private Handler mHandler;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean sendIntent(Context context, Intent action) {
        boolean result = false;

        // With an explicit package, the result is true as soon as the start is attempted, whether
        // or not that package has the service.
        String packageName = action.getPackage();
        if (!TextUtils.isEmpty(packageName)) {
            result = true;
            Log.v(TAG, "sendIntent() to " + packageName);
            sendIntentToOne(context, action, packageName);
        } else {
            result = sendIntentToMulti(context, action);
        }
        return result;
    }

    private static void sendIntentToOne(Context context, Intent action, String servicePackage) {
        Intent intent = new Intent("com.talderex.artery.action.INTENT");
        intent.putExtra("extra_intent", action);
        intent.setPackage(servicePackage);
        intent.setClassName(servicePackage, IntentActionService.class.getName());
        context.startService(intent);
    }

    private static boolean sendIntentToMulti(Context context, Intent action) {
        boolean result = false;

        Intent intent = new Intent("com.talderex.artery.action.INTENT");
        PackageManager pm = context.getPackageManager();
        // Resolves every installed service, in this app or any other, that declares the action.
        List<ResolveInfo> list = pm.queryIntentServices(intent, 0);

        if (list != null && !list.isEmpty()) {
            int initNumber = list.size();
            Log.v(TAG, "sendIntent() to " + initNumber + " services");

            int count = 0;
            for (int number = 0; number < initNumber; number++) {
                ResolveInfo resolveInfo = list.get(number);
                // A new Intent on each pass keeps one target's index and component from carrying
                // over to the next.
                intent = new Intent("com.talderex.artery.action.INTENT");
                intent.putExtra("extra_index", number);
                intent.putExtra("extra_intent", action);
                intent.setClassName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                ComponentName name = context.startService(intent);
                if (name != null) count++;
            }
            // True if at least one start returned a component; e.g. 3 matches with 2 started gives
            // true, and no matches gives false.
            result = (count > 0);
        }

        return result;
    }

    // ---------------------

    @Override public void onCreate() {
        super.onCreate();

        mHandler = new Handler();

        Log.v(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            // Drops any callbacks or messages still queued on the handler so none of them run
            // after the service is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }

        Log.v(TAG, "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int packageIndex = intent.getIntExtra("extra_index", 0); // 从0开始
            // Requests without a wrapped intent are ignored, but the service still returns
            // START_STICKY.
            Intent action = intent.getParcelableExtra("extra_intent");
            if (action != null) {
                String type = action.getAction();
                IntentHandler.handle(this, action);
            }
        }
        return START_STICKY; // 被杀以后会重新启动
    }
}
