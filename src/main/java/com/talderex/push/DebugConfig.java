/*
 * Switches the push library's debug logging and keeps the choice in Settings. load runs at startup
 * and acts only when the saved mode is on. setEnabled sets the static flag, saves it and raises or
 * silences Logger, file logging and the MQTT client log level together.
 */
package com.talderex.push;

import android.content.Context;
import android.util.Log;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;

public class DebugConfig {

    public static final String DEBUG_TAG = "DPush-v210";
    public static volatile boolean DEBUG = false;

    /**
     * When the saved mode is off nothing is touched, so DEBUG stays at its default false.
     */
    public static void load(final Context context) {
        final boolean mode = Settings.getInstance(context).getDebugMode();
        if (mode) {
            setEnabled(context, mode, "DebugConfig.load()");
        }
    }

    /**
     * @return true if status changed else return false
     */
    public static boolean setEnabled(final Context context,
                                     final boolean debug,
                                     final String from) {
        // Read before saving, so the return value compares against the persisted mode; old false
        // and debug true returns true.
        final boolean old = Settings.getInstance(context).getDebugMode();
        Log.v(DEBUG_TAG, "setEnabled() debug=" + debug + " old=" + old);
        DEBUG = debug;
        Settings.getInstance(context).saveDebugMode(debug);
        // ASSERT is the highest level, so it effectively turns logging off when debug is false.
        Logger.setLevel(debug ? Log.VERBOSE : Log.ASSERT);
        Logger.setFileLoggingLevel(context, debug ? Log.DEBUG : Log.ASSERT);
        AndroidMqttClient.LOG_LEVEL = !debug ? Log.ASSERT : Log.VERBOSE;
        return (debug != old);
    }
}
