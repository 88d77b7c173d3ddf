/*
 * Logs each message through Logger under one fixed tag and, when DebugConfig.DEBUG is on, also
 * broadcasts it with a level prefix in a DEBUG_MESSAGE intent built by IntentHandler.createIntent.
 * The shared instance is created on the first get call and keeps that call's Context; later get
 * calls return it and ignore their argument.
 */
package com.talderex.push.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talderex.push.DebugConfig;

public class DebugSender {
    private static final String TAG = "DPush-v210";
    private static DebugSender sSender;
    private Context mContext;

    public static DebugSender get(final Context context) {
        if (sSender == null)
            sSender = new DebugSender(context);
        return sSender;
    }

    public DebugSender(Context context) {
        mContext = context;
    }

    public void v(String logText) {
        Logger.v(TAG, logText);
        if (DebugConfig.DEBUG)
            sendDebugMessage(mContext, "[VERBOSE] " + logText);
    }

    public void d(String logText) {
        Logger.d(TAG, logText);
        if (DebugConfig.DEBUG)
            sendDebugMessage(mContext, "[DEBUG] " + logText);
    }

    public void i(String logText) {
        Logger.i(TAG, logText);
        if (DebugConfig.DEBUG)
            sendDebugMessage(mContext, "[INFO] " + logText);
    }

    public void w(String logText) {
        Logger.w(TAG, logText);
        if (DebugConfig.DEBUG)
            sendDebugMessage(mContext, "[WARNING] " + logText);
    }

    public void e(String logText) {
        Logger.e(TAG, logText);
        if (DebugConfig.DEBUG)
            sendDebugMessage(mContext, "[ERROR] " + logText);
    }

    /**
     * The stack trace follows the text after a newline, so both the log entry and the broadcast
     * carry the full trace.
     */
    public void e(String logText, Throwable throwable) {
        Logger.e(TAG, logText + "\n" + Log.getStackTraceString(throwable));
        if (DebugConfig.DEBUG)
            sendDebugMessage(mContext, "[ERROR] " + logText + "\n" + Log.getStackTraceString(throwable));
    }

    public static void sendDebugMessage(Context context, String message) {
        sendDebugMessage(context, message, null);
    }

    /**
     * Extras from data are added after debug_message, so a key of that name in data replaces the
     * message. The broadcast names no receiver permission, unlike the private sender in
     * IntentHandler.
     */
    public static void sendDebugMessage(Context context, String message, Bundle data) {
        Intent intent = IntentHandler.createIntent(context, "com.talderex.artery.action.DEBUG_MESSAGE");
        intent.putExtra("debug_message", message);
        if (data != null)
            intent.putExtras(data);
        context.sendBroadcast(intent);
    }
}
