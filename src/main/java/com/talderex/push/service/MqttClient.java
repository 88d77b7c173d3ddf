/*
 * Wraps one Paho AndroidMqttClient, built lazily from MqttConfig for a given client id. Its
 * connect, subscribe and status calls do nothing or return a default while no client exists.
 * connect replaces the client when the id changes, then opens a clean session with the configured
 * user name and keep-alive. Without a client the status calls report not connected, an empty dump,
 * false for ping and 4 for the connection state.
 */
package com.talderex.push.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talderex.push.internal.Logger;
import com.talderex.push.mqtt.MqttConfig;

import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

@SuppressWarnings("WeakerAccess")
class MqttClient {
    private static final String TAG = "DPush-v210:" + MqttClient.class.getSimpleName();

    private final MqttConfig mConfig;
    private final Context mContext;
    private AndroidMqttClient mClient;
    private String mClientId;

    public MqttClient(Context context, MqttConfig config) {
        Logger.v(TAG, "MqttClient() config" + config);
        mContext = context;
        mConfig = config;
    }

    public void connect(String clientId) throws MqttException {
        Logger.d(TAG, "MQTT connect() clientId=" + clientId);
        // A client built for a different non-empty id is disconnected and dropped so ensureClient
        // builds a new one; an empty id keeps the current client.
        if (mClient != null && !TextUtils.isEmpty(clientId)
                && !TextUtils.equals(mClient.getClientId(), clientId)) {
            if (mClient.isConnected()) {
                mClient.disconnect();
            }
            mClient = null;
        }
        mClientId = clientId;
        // connectInternal needs a client, so the first connect must pass a non-empty id.
        ensureClient();
        connectInternal();
    }

    public void disconnect() throws MqttException {
        if (mClient != null) {
            Logger.d(TAG, "MQTT disconnect() clientId=" + mClient.getClientId());
            mClient.disconnect();
        }
    }

    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    public void dumpAll() {
        if (mClient != null) {
            mClient.getDebug().dumpClientComms();
            mClient.getDebug().dumpClientState();
            mClient.getDebug().dumpConOptions();
        }
    }

    public Bundle dump() {
        if (mClient != null) {
            return mClient.dump();
        } else {
            return new Bundle();
        }
    }

    public boolean ping() throws MqttException {
        if (mClient != null) {
            return mClient.ping();
        } else {
            return false;
        }
    }

    public int getConnState() {
        if (mClient != null) {
            return mClient.getConnState();
        }
        return 4;
    }

    /**
     * 客户端连接保持的时长，无客户端时返回-1
     */
    public long getKeepAliveInterval() {
        if (mClient != null) {
            return mClient.getKeepAlive();
        } else {
            return -1;
        }
    }

    // -------------------------

    public boolean subscribe(String[] topics) throws MqttException {
        boolean result = false;

        if (mClient != null) {
            // True means only that a client existed to take the request; a failed subscription
            // surfaces as MqttException.
            result = true;
            // Every topic gets QoS 2; e.g. topics {"a","b"} get qos {2,2}.
            int[] qos = new int[topics.length];
            Arrays.fill(qos, 2);
            mClient.subscribe(topics, qos);
        }
        return result;
    }

    public boolean subscribe(String topic) throws MqttException {
        boolean result = false;

        if (mClient != null) {
            result = true;
            mClient.subscribe(topic, 2);
        }
        return result;
    }

    public boolean unsubscribe(String[] topics) throws MqttException {
        boolean result = false;

        if (mClient != null) {
            result = true;
            mClient.unsubscribe(topics);
        }
        return result;
    }

    // --------------------------

    private void connectInternal() throws MqttException {
        Logger.d(TAG, "MQTT doConnect() isConnected:" + mClient.isConnected());

        final MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(mConfig.getUserName());

        // 每次连接使用干净的会话
        options.setCleanSession(true);
        options.setKeepAliveInterval(mConfig.getKeepAlive());

        mClient.connect(options);
    }

    private boolean ensureClient() throws MqttException {
        // Builds a client only when an id is set and none exists, wiring in the config's server
        // URI, ping sender and callback; returns whether it built one.
        boolean result = false;
        if (!TextUtils.isEmpty(mClientId) && mClient == null) {
            Logger.d(TAG, "MQTT initClient() clientID=" + mClientId);
            mClient = new AndroidMqttClient(mContext, mConfig.getServerURI(), mClientId, mConfig.getPingSender());
            mClient.setCallback(mConfig.getCallback());
            result = true;
        }
        return result;
    }

    public String getClientId() {
        return mClientId;
    }

    @Override
    public String toString() {
        return "MQTT{" +
                ", mClient=" + mClient +
                ", isConnected=" + isConnected() +
                ", mClientId='" + mClientId + '\'' +
                '}';
    }
}
