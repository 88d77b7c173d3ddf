package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK class of this name (not served by any registry): only the
 * member this app calls. It keeps the channel and sends nothing.
 */
public class AnalyticsConfig {
    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }
}
