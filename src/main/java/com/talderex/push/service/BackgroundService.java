/*
 * Runs push bookkeeping off the main thread: statistics feedback and per-message delivery reports.
 * The static messageFeedback and messageReport build an intent carrying the message id, a command
 * code and the caller's extras, then start the service under a wake lock. onHandleIntent
 * dispatches on the command and then releases that wake lock. Both tasks send through ServiceUtils
 * with MAX_RETRY_COUNT and log, rather than rethrow, any failure.
 */
package com.talderex.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.talderex.push.DebugConfig;
import com.talderex.push.ServiceConst;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.mcxiaoke.next.app.MultiIntentService;

public class BackgroundService extends MultiIntentService implements ServiceConst {
    private static final String TAG = "DPush-v210";
    /**
     * Command codes travel in "extra_command"; CMD_NONE is the default when the extra is missing,
     * so such intents do nothing.
     */
    private static final int CMD_NONE = 0;
    private static final int CMD_MESSAGE_FEEDBACK = 1;
    private static final int CMD_MESSAGE_REPORT = 2;
    private static final int MAX_RETRY_COUNT = 3;

    @Override
    public void onCreate() {
        super.onCreate();

        setAutoCloseEnable(false);
    }

    public static void messageFeedback(Context context, String messageId, Bundle extras) {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("extra_id", messageId);
        intent.putExtra("extra_command", CMD_MESSAGE_FEEDBACK);
        // The caller's extras are merged after the id and command, so a bundle holding its own
        // "extra_id" or "extra_command" key replaces those values.
        intent.putExtras(extras);
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    public static void messageReport(Context context, String messageId, Bundle extras) {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("extra_id", messageId);
        intent.putExtra("extra_command", CMD_MESSAGE_REPORT);
        intent.putExtras(extras);
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    // ------------

    @Override
    protected void onHandleIntent(Intent intent, String action) {
        if (intent != null) {
            handleIntent(intent);
            // Released after handling whatever the command, pairing with startWakefulService in
            // the static helpers; without it the wake lock would stay held.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        int command = intent.getIntExtra("extra_command", CMD_NONE);
        if(command == CMD_NONE) {
            return;
        }
        switch (command) {
            case CMD_MESSAGE_FEEDBACK:
                doMessageFeedback(intent);
                break;
            case CMD_MESSAGE_REPORT:
                doMessageReport(intent);
                break;
        }
    }

    // --------------------------

    private void doMessageFeedback(Intent intent) {
        Logger.v(TAG, "doMessageFeedback()");

        // Feedback is skipped entirely when Settings has it turned off.
        boolean needMessageFeedback = Settings.getInstance(this).needMessageFeedback(); // 消息统计
        if(!needMessageFeedback) {
            return;
        }

        try {
            final String deviceId = intent.getStringExtra("extra_device_id");
            final Settings settings = Settings.getInstance(this);
            if (DebugConfig.DEBUG) {
                int count = settings.getMessageCount();
                Logger.d(TAG, "doMessageFeedback() count=" + count);
            }
            // 发送反馈后重置本地统计数据
            ServiceUtils.sendFeedback(this, deviceId, MAX_RETRY_COUNT);
            // Reached only if sendFeedback returned without throwing; on failure these resets are
            // skipped, so the message count and feedback data remain for a later attempt.
            settings.saveLastReportTime(System.currentTimeMillis());
            settings.saveMessageCount(0);
            settings.clearFeedbackData();
        } catch (Throwable ex) {
            Logger.e(TAG, "doMessageFeedback() error:" + ex);
        }
    }

    private void doMessageReport(Intent intent) {
        // These extras come from the bundle given to messageReport, which BaseMessageReceiver
        // fills with the push intent's extras; a missing version is read as 0.
        final int serviceVersion = intent.getIntExtra("service_version", 0);
        final String servicePackage = intent.getStringExtra("service_package");
        final String deviceId = intent.getStringExtra("extra_device_id");
        final String messageId = intent.getStringExtra("extra_id");

        Logger.v(TAG, "service doMessageReport() messageId=" + messageId + " sdkVer=" + serviceVersion + " sdkPkg=" + servicePackage);
        // Nothing is sent unless the message id, device id and service package are all non-empty.
        if (!TextUtils.isEmpty(messageId)
                && !(TextUtils.isEmpty(deviceId))
                && !(TextUtils.isEmpty(servicePackage))) {
            try {
                ServiceUtils.sendReport(this, deviceId, messageId, serviceVersion, servicePackage, MAX_RETRY_COUNT);
            } catch (Throwable ex) {
                Logger.e(TAG, "doMessageReport() error:" + ex);
            }
        }

    }

}
