/*
 * Switches push delivery on and off by enabling or disabling two service components alongside the
 * PushAgent, and gates each agent and tracking call on both components being enabled. init wires
 * incoming messages to UmengMessageService and registers the logged-in user's id as an alias;
 * toggle drives the switch from a single boolean.
 */
package com.talderex.daily.push;

import android.content.Context;

import com.talderex.daily.MainApp;
import com.talderex.daily.service.UmengMessageService;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.utils.PackageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengService;
import com.umeng.message.entity.UMessage;

import org.android.agoo.service.ElectionService;

public class UmengPush {

    private static final String TAG = UmengPush.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String ALIAS_DOUBAN = "douban";

    public static void disableUmengPush(Context context) {
        PackageUtils.disableComponent(context, ElectionService.class);
        PackageUtils.disableComponent(context, UmengService.class);
    }

    public static void enableUmengPush(Context context) {
        PackageUtils.enableComponent(context, ElectionService.class);
        PackageUtils.enableComponent(context, UmengService.class);
    }

    /**
     * Both components must be enabled; if either one is disabled, push counts as off.
     */
    public static boolean isUmengPushEnabled(Context context) {
        return MiscUtils.isComponentEnabled(context, ElectionService.class)
                && MiscUtils.isComponentEnabled(context, UmengService.class);
    }

    public static void toggle(Context context, boolean isPushEnable) {
        if (isPushEnable) {
            // Components go on first: start checks isUmengPushEnabled and would skip
            // agent.enable() while they are still disabled.
            enableUmengPush(context);
            start(context);
        } else {
            // The agent is disabled before the components, since stop does nothing once they read
            // as disabled.
            stop(context);
            disableUmengPush(context);
        }
    }

    public static void init(final MainApp app) {
        // With the components disabled the agent is not configured at all, so no message service
        // class or alias is set.
        if (!isUmengPushEnabled(app)) {
            return;
        }
        final PushAgent agent = PushAgent.getInstance(app);
        // DEBUG is false, so the agent's debug mode is turned off.
        agent.setDebugMode(DEBUG);
        agent.setPushIntentServiceClass(UmengMessageService.class);
        if (app.isLogin()) {
            // Read before the thread starts, so the alias is the id that was active when init ran.
            final long userId = app.getActiveId();
            // Alias registration runs on its own thread so init returns without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        agent.addAlias(String.valueOf(userId), ALIAS_DOUBAN);
                    } catch (Exception e) {
                        // alias registration failures are ignored
                    }
                }
            }).start();
        }
    }

    public static void start(Context context) {
        if (isUmengPushEnabled(context)) {
            PushAgent agent = PushAgent.getInstance(context);
            agent.enable();
        }
    }

    public static void stop(Context context) {
        if (isUmengPushEnabled(context)) {
            PushAgent agent = PushAgent.getInstance(context);
            agent.disable();
        }
    }

    public static void logState(Context context) {
        if (isUmengPushEnabled(context)) {
            PushAgent agent = PushAgent.getInstance(context);
            agent.isEnabled();
            agent.isRegistered();
            agent.getRegistrationId();
        }
    }

    public static void onAppStart(Context context) {
        if (isUmengPushEnabled(context)) {
            PushAgent.getInstance(context).onAppStart();
        }
    }

    public static void trackMessageClicked(Context context, UMessage message) {
        if (isUmengPushEnabled(context)) {
            UTrack.getInstance(context).trackMsgClick(message);
        }
    }

    /**
     * Builds a one-line string of the message's id, alias, text, extra and custom fields; message
     * must not be null.
     */
    public static String dump(UMessage message) {
        StringBuilder sb = new StringBuilder();
        sb.append("UMessage{ ");
        sb.append(",id:").append(message.msg_id);
        sb.append(",alias:").append(message.alias);
        sb.append(",text:").append(message.text);
        sb.append(",extra:").append(message.extra);
        sb.append(",custom:").append(message.custom);
        sb.append(" }");
        return sb.toString();
    }

}
