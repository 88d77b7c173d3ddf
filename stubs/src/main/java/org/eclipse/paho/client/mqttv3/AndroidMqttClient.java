package org.eclipse.paho.client.mqttv3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for AndroidMqttClient (in no Paho release, not served by any registry): a small
 * subclass of Paho 1.0.2's MqttAsyncClient with the members the push module calls. Messages are
 * kept in memory (each connection uses a clean session); ping, state, keep-alive and dump are read
 * from Paho's comms client.
 */
public class AndroidMqttClient extends MqttAsyncClient {
    private static final String TAG = "AndroidMqttClient";

    /**
     * android.util.Log level for this client's own log lines; Log.ASSERT silences them.
     */
    public static int LOG_LEVEL = Log.ASSERT;

    public AndroidMqttClient(Context context, String serverURI, String clientId,
                             MqttPingSender pingSender) throws MqttException {
        super(serverURI, clientId, new MemoryPersistence(), pingSender);
    }

    /**
     * Sends a PINGREQ if the keep-alive is due; true when one went out.
     */
    public boolean ping() throws MqttException {
        final boolean sent = checkPing(null, null) != null;
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(TAG, "ping() sent=" + sent + " clientId=" + getClientId());
        }
        return sent;
    }

    /**
     * 0 connected, 1 connecting, 2 disconnecting, 3 disconnected, 4 closed.
     */
    public int getConnState() {
        if (comms.isConnected()) {
            return 0;
        } else if (comms.isConnecting()) {
            return 1;
        } else if (comms.isDisconnecting()) {
            return 2;
        } else if (comms.isDisconnected()) {
            return 3;
        }
        return 4;
    }

    /**
     * Keep-alive interval of the current connection in milliseconds.
     */
    public long getKeepAlive() {
        return comms.getKeepAlive();
    }

    /**
     * The comms client's debug properties as strings.
     */
    public Bundle dump() {
        final Bundle bundle = new Bundle();
        final Properties props = comms.getDebug();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(TAG, "dump() " + bundle);
        }
        return bundle;
    }
}
