package com.talderex.push.internal;

/**
 * State shared by the SDK's components in this process.
 */
public class Globals {
    /**
     * Set while PushService is created and not yet destroyed in this process.
     */
    public static volatile boolean sServiceRunning = false;
}
