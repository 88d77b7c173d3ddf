/*
 * Starts and stops ArteryClient for a given context, discarding any Exception either call throws.
 */
package com.talderex.daily.util;

import android.content.Context;

import com.talderex.artery.ArteryClient;

public class PushUtils {
    public static final String TAG = PushUtils.class.getSimpleName();

    public static final boolean DEBUG = false;

    public static void start(Context context) {
        try {
            ArteryClient.start(context);
        } catch (Exception e) {
        }

    }

    public static void stop(Context context) {
        try {
            ArteryClient.stop(context);
        } catch (Exception e) {
        }
    }
}
