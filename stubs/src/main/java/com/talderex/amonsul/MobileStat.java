package com.talderex.amonsul;

import android.content.Context;

/**
 * Stand-in for the maker's own analytics SDK (package com.talderex.amonsul, not in this tree and
 * served by no registry): only the members util/StatUtils calls. Every call is accepted and
 * nothing is sent anywhere.
 */
public class MobileStat {

    public static void setDebug(boolean debug) {
    }

    public static void setAppChannel(String channel) {
    }

    public static void init(Context context, long userId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void onBind(Context context, long userId) {
    }

    public static void unBind(Context context) {
    }
}
