package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK class of this name (not served by any registry): only the
 * members this app calls. Every call is accepted and nothing is sent anywhere.
 */
public class MobclickAgent {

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
}
