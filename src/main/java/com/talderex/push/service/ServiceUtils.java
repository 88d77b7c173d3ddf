/*
 * Builds a JSON body of statistics and publishes it as one MQTT message on the broker from
 * Settings.getServerUri(). sendFeedback fills the body from the counters in Settings, and
 * sendReport fills it from its arguments. Both hand the body to publish, which makes a fresh
 * client for each attempt and always releases it through close.
 */
package com.talderex.push.service;

import android.content.Context;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Sends the service's statistics to the push server. They are published on the push server's
 * broker (Settings.getServerUri()), topics "report" and "feedback", so no other address is used.
 */
class ServiceUtils {
    private static final String TAG = "DPush-v210:" + ServiceUtils.class.getSimpleName();

    static void sendFeedback(Context context, String deviceId, int retry) throws Exception {
        Settings settings = Settings.getInstance(context);
        JSONObject json = new JSONObject();
        json.put("device_id", deviceId);
        json.put("message_count", settings.getMessageCount());
        json.put("message_ids", settings.getFeedbackMessageIds());
        publish(context, "feedback", json.toString(), deviceId, retry);
    }

    static void sendReport(Context context, String deviceId, String messageId, int sdkVersion,
                           String servicePackage, int retry) throws Exception {
        JSONObject json = new JSONObject();
        json.put("device_id", deviceId);
        json.put("message_id", messageId);
        json.put("service_version", sdkVersion);
        json.put("service_package", servicePackage);
        json.put("package_name", context.getPackageName());
        publish(context, "report", json.toString(), deviceId, retry);
    }

    /**
     * Tries up to retry times; the last error is thrown when all fail.
     */
    private static void publish(Context context, String topic, String body, String deviceId,
                                int retry) throws MqttException {
        String serverUri = Settings.getInstance(context).getServerUri();
        MqttException error = null;
        // With retry at zero or below the loop never runs, error stays null, and the method
        // returns without publishing or throwing.
        for (int i = 0; i < retry; i++) {
            org.eclipse.paho.client.mqttv3.MqttClient client = null;
            try {
                // The client id joins deviceId and topic, so a report and a feedback from one
                // device connect under different ids; the state of QoS 1 messages is kept in
                // memory only, new for each attempt.
                client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri,
                        deviceId + "-" + topic, new MemoryPersistence());
                client.connect();
                // QoS 1, not retained; the body is encoded as UTF-8 so its bytes do not depend on
                // the platform charset.
                client.publish(topic, body.getBytes(Charset.forName("UTF-8")), 1, false);
                client.disconnect();
                return;
            } catch (MqttException e) {
                error = e;
                Logger.w(TAG, "publish() " + topic + " try " + (i + 1) + " error:" + e);
            } finally {
                // Also runs after the return: a client that disconnected cleanly is only closed,
                // while one left connected by a failed publish is first disconnected forcibly.
                close(client);
            }
        }
        if (error != null) {
            throw error;
        }
    }

    private static void close(org.eclipse.paho.client.mqttv3.MqttClient client) {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnectForcibly();
            }
            client.close();
        } catch (MqttException e) {
            // Logged, not thrown, so it cannot replace the error that publish keeps.
            Logger.w(TAG, "close() error:" + e);
        }
    }
}
