package com.talderex.push.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A message as the push server publishes it:
 * {"type":"message"|"notification","message":{"id":"...","payload":"..."}}, where payload is
 * text for the receiving app (the Daily app puts a DailyMessage's JSON there).
 */
public class PushMessage {
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_NOTIFICATION = 2;

    public String type;
    public Body message;

    /**
     * Read from the fields above by from(); not part of the JSON.
     */
    public transient String id;
    public transient int typeId;
    public transient String topic;

    public static class Body {
        public String id;
        public String payload;
    }

    /**
     * @return null when raw is empty or not such JSON
     */
    public static PushMessage from(String raw, String topic) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            PushMessage pm = new Gson().fromJson(raw, PushMessage.class);
            if (pm != null) {
                pm.topic = topic;
                pm.id = pm.message == null ? null : pm.message.id;
                pm.typeId = "message".equals(pm.type) ? TYPE_MESSAGE
                        : "notification".equals(pm.type) ? TYPE_NOTIFICATION : 0;
            }
            return pm;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public boolean isInvalid() {
        return TextUtils.isEmpty(id) || TextUtils.isEmpty(message.payload);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "PushMessage{topic='" + topic + "', " + toJson() + "}";
    }
}
