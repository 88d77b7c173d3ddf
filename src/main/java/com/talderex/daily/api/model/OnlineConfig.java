/*
 * Wraps a JSON config object, taking its version number out at construction and exposing the
 * remaining top-level keys for lookup and removal. from parses text into an instance, and the
 * accessors read and change the same JSONObject the constructor was given.
 */
package com.talderex.daily.api.model;

import com.mcxiaoke.next.utils.StringUtils;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public class OnlineConfig {

    private static final String TAG = OnlineConfig.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String CONFIG_KEY_VERSION = "version";
    public static final String CONFIG_KEY_ALERT_DIALOG = "alert_dialog";
    public static final String CONFIG_KEY_PULL_ALARMS = "pull_alarms";
    public static final String CONFIG_KEY_INTENT_ACTIONS = "intent_actions";
    public static final String CONFIG_KEY_UMENG_PUSH = "umeng_push";
    public static final String CONFIG_KEY_REMOTE_CSS = "remote_css";

    // returns null for empty or malformed data
    public static OnlineConfig from(String data) throws IOException {
        OnlineConfig config = null;
        if (!StringUtils.isEmpty(data)) {
            try {
                config = new OnlineConfig(new JSONObject(data));
            } catch (Exception e) {
            }
        }
        return config;
    }

    private int version;
    private JSONObject json;

    public OnlineConfig(JSONObject json) {
        // optInt gives 0 when version is missing or not numeric. The key is then removed from the
        // passed object itself, so keys() never yields it and the caller's JSONObject changes as
        // well.
        this.version = json.optInt(CONFIG_KEY_VERSION);
        this.json = json;
        this.json.remove(CONFIG_KEY_VERSION);
    }

    public int getVersion() {
        return version;
    }


    public Iterator<String> keys() {
        return json.keys();
    }

    public Object getValue(String name) {
        // opt returns null for an absent key instead of throwing.
        return json.opt(name);
    }

    public Object removeValue(String name) {
        return json.remove(name);
    }

    @Override
    public String toString() {
        return "OnlineConfig{" +
                "version=" + version +
                ", json=" + json +
                '}';
    }
}
