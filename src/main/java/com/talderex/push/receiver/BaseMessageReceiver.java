/*
 * Receives push messages and device-id notices, drops invalid and repeated messages, and hands the
 * rest to subclass hooks; onMessageReceived must be implemented and the other hooks default to
 * nothing. For a message broadcast it first bumps the ordered-broadcast result. It then parses the
 * JSON extra and MQTT topic into a PushMessage, checks the id against an in-memory set and the
 * last id saved in Settings, and dispatches by type. Plain messages are also reported through
 * BackgroundService, and the raw JSON is exposed only while a hook runs.
 */
package com.talderex.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.model.PushMessage;
import com.talderex.push.service.BackgroundService;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseMessageReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = "DPush-v210:MessageReceiver";

    /**
     * Static, so the ids are shared by every instance in the process for its lifetime; entries are
     * only added here, never removed.
     */
    private static Set<String> sMessageIds = new HashSet<String>();

    private String mMessageRaw;

    public BaseMessageReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        if (ctx == null || intent == null) {
            return;
        }
        final Context context = ctx.getApplicationContext();
        String action = intent.getAction();

        if ("com.talderex.artery.action.MESSAGE_RECEIVE".equals(action)) {
            // Each receiver in an ordered broadcast chain adds one to the result code and writes
            // that count plus its package name as result data; e.g. an incoming code of 2 becomes
            // 3 with data "3:" followed by this app's package name.
            this.setResult(getResultCode() + 1,
                    (getResultCode() + 1) + ":" + context.getPackageName(),null);
            handlePushMessage(intent, context);
        } else if ("com.talderex.artery.action.NOTIFY_DEVICE_ID".equals(action)) {
            handleNewDeviceId(intent, context);
        } else {
            Logger.w(TAG, "onReceive() unknown action=" + action);
        }
    }

    private void handleNewDeviceId(Intent intent, Context context) {
        String deviceId = intent.getStringExtra("extra_device_id");
        String savedDeviceId = Settings.getInstance(context).getDeviceId();

        // onNewDeviceId fires only for a non-empty id that differs from the one saved in Settings;
        // an equal id is logged as a duplicate and ignored.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.v(TAG, "handleNewDeviceId() invalid deviceId:" + deviceId);
        } else if (deviceId.equals(savedDeviceId)) {
            // 与已保存的相同，不作为新的
            Logger.v(TAG, "handleNewDeviceId() duplicate deviceId:" + deviceId);
        } else {
            Logger.v(TAG, "handleNewDeviceId() new deviceId=" + deviceId);
            Bundle extras = intent.getExtras();
            onNewDeviceId(context, deviceId, extras);
        }
    }

    // -----------------------

    private void handlePushMessage(Intent intent, Context context) {
        String messageRaw = intent.getStringExtra("extra_message"); // json
        String mqttTopic = intent.getStringExtra("mqtt_topic"); // mqtt topic
        PushMessage message = PushMessage.from(messageRaw, mqttTopic);

        if (message == null || message.isInvalid()) {
            Logger.w(TAG, "handlePushMessage() invalid push:" + message);
            return;
        }

        if (isDuplicateMessage(context, message)) {
            Logger.w(TAG, "handlePushMessage() duplicate message:" + message);
            return;
        }
        // Set just before dispatch and cleared after it, so getMessageRaw() returns the JSON only
        // during onMessageReceived or onNotificationReceived and null at any other time.
        mMessageRaw = messageRaw;

        final Bundle extras = intent.getExtras();
        if (PushMessage.TYPE_MESSAGE == message.typeId) {
            // The report is queued with the push intent's own extras before the hook runs;
            // BackgroundService reads the device id, service package and version from them.
            BackgroundService.messageReport(context, message.id, extras);
            onMessageReceived(context, message, extras);
        } else if (PushMessage.TYPE_NOTIFICATION == message.typeId) {
            onNotificationReceived(context, message, extras);
        } else {
            Logger.w(TAG, "handlePushMessage() unknown type:" + message.type);
        }
        mMessageRaw = null;
    }

    /**
     * Returns true when the id is already in the in-memory set, or when it is new to the set but
     * equals the last id saved in Settings, as after a process restart. Otherwise it records the
     * id in both places and returns false.
     */
    private static boolean isDuplicateMessage(Context context, PushMessage message) {
        boolean needRemoveFirst = false;

        if (!sMessageIds.contains(message.id)) {
            sMessageIds.add(message.id);

            Settings settings = Settings.getInstance(context);
            String lastReceivedMessageId = settings.getLastReceivedMessageId();
            if (!message.id.equals(lastReceivedMessageId)) {
                settings.saveLastReceivedMessageId(message.id);
                needRemoveFirst = false;
            } else {
                needRemoveFirst = true;
            }
        } else {
            needRemoveFirst = true;
        }

        return needRemoveFirst;
    }

    // -----------------------

    protected String getMessageRaw() {
        return mMessageRaw;
    }

    protected abstract void onMessageReceived(Context context, PushMessage message, Bundle extras);

    protected void onNotificationReceived(Context context, PushMessage message, Bundle extras) {
        // default nothing
    }

    protected void onNewDeviceId(Context context, String deviceId, Bundle extras) {
        // default nothing
    }

}
