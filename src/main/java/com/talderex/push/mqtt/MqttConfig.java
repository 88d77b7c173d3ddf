/*
 * Collects the values MqttClient reads to connect: server address, user name, keep-alive interval,
 * ping sender and callback. The server URI is looked up in Settings on every call, so a changed
 * preference takes effect at the next connect.
 */
package com.talderex.push.mqtt;

import android.content.Context;

import com.talderex.push.internal.Settings;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.TimerPingSender;

/**
 * What MqttClient needs to reach the push server: its address comes from Settings.getServerUri().
 */
public class MqttConfig {
    /**
     * Seconds between keep-alive pings.
     */
    private static final int KEEP_ALIVE = 240;

    private final Context mContext;
    private final MqttCallback mCallback;

    public MqttConfig(Context context, MqttCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public String getServerURI() {
        return Settings.getInstance(mContext).getServerUri();
    }

    public String getUserName() {
        // The user name sent to the broker is this app's package name.
        return mContext.getPackageName();
    }

    public int getKeepAlive() {
        return KEEP_ALIVE;
    }

    public MqttPingSender getPingSender() {
        // Each call builds a new TimerPingSender; no single instance is shared between calls.
        return new TimerPingSender();
    }

    public MqttCallback getCallback() {
        return mCallback;
    }

    @Override
    public String toString() {
        return "MqttConfig{serverURI=" + getServerURI() + ", keepAlive=" + KEEP_ALIVE + "}";
    }
}
