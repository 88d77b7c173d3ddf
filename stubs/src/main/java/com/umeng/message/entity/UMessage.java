package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK message class (not served by any registry): only the members
 * this app calls. Reads {"msg_id", "alias", "extra": {..}, "body": {"text", "custom"}}; text and
 * custom are also taken from the top level when there is no "body" object.
 */
public class UMessage {
    public String msg_id;
    public String alias;
    public String text;
    public String custom;
    public JSONObject extra;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.getString("msg_id");
        alias = json.optString("alias", null);
        extra = json.optJSONObject("extra");
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        text = body.optString("text", null);
        custom = body.optString("custom", null);
    }
}
