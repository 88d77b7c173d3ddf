/*
 * Routes control broadcasts about service status, command results and debug messages to
 * overridable hooks, which do nothing by default. onReceive switches on the action. A private
 * handler then reads the extras and calls the matching hook with the application context and the
 * full extras bundle. For status and command it stores the value only after the hook returns, so
 * the getters report the previous value while a hook runs.
 */
package com.talderex.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.talderex.push.internal.Logger;
import com.talderex.push.utils.ArteryUtils;

public class BaseControlReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = "DPush-v210";

    private int mLastStatus = 0;
    private String mLastCommand;

    public BaseControlReceiver() {
        super();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (ctx == null || intent == null) {
            return;
        }

        // Hooks get the application context, not the short-lived context passed to this receiver.
        final Context context = ctx.getApplicationContext();
        String action = intent.getAction();
        if ("com.talderex.artery.action.STATUS_CHANGE".equals(action)) {
            handleStatusChanged(intent, context);
        } else if ("com.talderex.artery.action.DEBUG_MESSAGE".equals(action)) {
            handleDebugMessage(intent, context);
        } else if ("com.talderex.artery.action.COMMAND_RESULT".equals(action)) {
            handleCommandResult(intent, context);
        }else {
            Logger.w(TAG, "received unknown broadcast ,action=" + action);
        }
    }

    // =================

    private void handleCommandResult(Intent intent, Context context) {
        String command = intent.getStringExtra("extra_command");
        // Results without a command name are dropped before logging, so onCommandResult never sees
        // a null or empty command.
        if (TextUtils.isEmpty(command)) {
            return;
        }
        int resultCode = intent.getIntExtra("result_code", 0);
        Logger.v(TAG, "handleCommandResult() command=" + command + " resultCode=" + resultCode);

        Bundle extras = intent.getExtras();
        onCommandResult(context, command, resultCode, extras);
        mLastCommand = command;
    }

    private void handleDebugMessage(Intent intent, Context context) {
        String debugMessage = intent.getStringExtra("debug_message");
        if (!TextUtils.isEmpty(debugMessage)) {
            Bundle extras = intent.getExtras();
            onDebugMessage(context, debugMessage, extras);
        }
    }

    private void handleStatusChanged(Intent intent, Context context) {
        // A missing status extra is read as 1, while the stored last status stays at its initial 0
        // until the first status broadcast arrives.
        int status = intent.getIntExtra("service_status", 1);
        Logger.v(TAG, "handleStatusChanged() status=" + ArteryUtils.getMessageByServiceStatus(status));

        Bundle extras = intent.getExtras();
        onStatusChanged(context, status, extras);
        // Saved only after the hook returns, so inside onStatusChanged a subclass can compare the
        // new status with getLastServiceStatus() to detect a transition.
        mLastStatus = status;
    }

    // ===================

    protected int getLastServiceStatus() {
        return mLastStatus;
    }

    protected String getLastCommand() {
        return mLastCommand;
    }

    protected void onStatusChanged(Context context, int status, Bundle extras) {
        // nothing
    }

    protected void onCommandResult(Context context, String command, int resultCode, Bundle extras) {
        // nothing
    }

    protected void onDebugMessage(Context context, String message, Bundle extras) {
        // nothing
    }
}
