/*
 * Switches push messaging on or off by enabling or disabling the MessageReceiver component through
 * the package manager. The component's enabled state serves as the on/off setting, and start
 * checks it before launching the push client. Nothing is started while the component is disabled.
 */
package com.talderex.daily.push;

import android.content.Context;

import com.talderex.daily.receiver.MessageReceiver;
import com.talderex.daily.util.MiscUtils;
import com.talderex.push.PushClient;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.PackageUtils;

public class DoubanPush {

    public static final boolean DEBUG = false;
    public static final String TAG = DoubanPush.class.getSimpleName();

    public static void disableDoubanPush(Context context) {
        PackageUtils.disableComponent(context, MessageReceiver.class);
    }

    public static void enableDoubanPush(Context context) {
        PackageUtils.enableComponent(context, MessageReceiver.class);
    }

    public static boolean isDoubanPushEnabled(Context context) {
        return MiscUtils.isComponentEnabled(context, MessageReceiver.class);
    }

    public static void start(Context context) {
        if(!isDoubanPushEnabled(context)) {
            return;
        }
        // Any exception from starting the client is logged and not rethrown, so callers never see
        // a start failure.
        try {
            PushClient.getInstance(context).start();
        } catch (Exception e) {
            LogUtils.e(TAG, "start error=" + e);
        }
    }

    public static void stop(Context context) {

    }
}
