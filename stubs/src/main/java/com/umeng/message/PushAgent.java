package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK class of this name (not served by any registry): only the
 * members this app calls. It keeps its settings in memory and talks to no server, so it never
 * registers and never gets a registration id.
 */
public class PushAgent {
    private static PushAgent sInstance;

    private boolean mDebug;
    private boolean mEnabled;
    private Class<? extends UmengBaseIntentService> mIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
        mIntentServiceClass = clazz;
    }

    /**
     * No server to register the alias with: reports false.
     */
    public boolean addAlias(String alias, String type) {
        return false;
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isRegistered() {
        return false;
    }

    public String getRegistrationId() {
        return "";
    }

    public void onAppStart() {
    }
}
