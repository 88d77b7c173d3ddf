/*
 * Builds a push message from one of three sources and carries it through Gson and Android Parcels.
 * Each factory parses a JSON payload into this class with MiscUtils' Gson, keeps the payload text
 * in raw, sets pushId and stamps the matching PROVIDER_ constant. Any parse failure is logged and
 * yields null rather than an exception. The type field takes one of the TYPE_ codes, and isNormal
 * separates ordinary messages from debug ones.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.talderex.daily.util.MiscUtils;
import com.talderex.push.model.PushMessage;
import com.google.gson.annotations.Expose;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import org.json.JSONObject;

public class DailyMessage implements BaseModel {

    private static final String TAG = DailyMessage.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Stored in provider to record which factory built the message.
     */
    public static final int PROVIDER_DOUBAN_PUSH = 0;
    public static final int PROVIDER_DOUBAN_PULL = 1;
    public static final int PROVIDER_UMENG_PUSH = 2;

    /**
     * These are values for the type field. TYPE_NONE and the 1000s and 2000s codes all sit below
     * TYPE_DEBUG, so every one of them counts as normal.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_POST = 1001;
    public static final int TYPE_DELETE = 1002;
    public static final int TYPE_INFO = 1003;
    public static final int TYPE_CLEAR = 1004;
    public static final int TYPE_COMMENT_REPLY = 2001;
    public static final int TYPE_COMMENT_VOTE = 2002;
    public static final int TYPE_DEBUG = 9000;

    @Expose
    public String title;

    @Expose
    public String text;

    /**
     * Holds the payload JSON text exactly as received; each factory sets it after Gson has parsed
     * that same text.
     */
    @Expose
    public String raw;

    @Expose
    public int type;

    @Expose
    public int id;

    @Expose
    public int provider;

    public String pushId;

    @Expose
    public String time;

    // types from TYPE_DEBUG upwards are debug messages
    public boolean isNormal() {
        // For example, TYPE_COMMENT_VOTE (2002) gives true, while 9000 or 9001 gives false.
        return this.type < TYPE_DEBUG;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.raw);
        dest.writeInt(this.type);
        dest.writeInt(this.id);
        dest.writeInt(this.provider);
        dest.writeString(this.pushId);
        dest.writeString(this.time);
    }

    public DailyMessage() {
    }

    public DailyMessage(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.raw = in.readString();
        this.type = in.readInt();
        this.id = in.readInt();
        this.provider = in.readInt();
        this.pushId = in.readString();
        this.time = in.readString();
    }

    public static Parcelable.Creator<DailyMessage> CREATOR = new Parcelable.Creator<DailyMessage>() {
        @Override
        public DailyMessage createFromParcel(Parcel source) {
            return new DailyMessage(source);
        }

        @Override
        public DailyMessage[] newArray(int size) {
            return new DailyMessage[size];
        }
    };

    public void setPushId(String id) {
        this.pushId = id;
    }

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", provider=" + provider +
                ", pushId='" + pushId + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

    /**
     * Expects an object with string fields payload and id, where payload is itself JSON for this
     * class. getString throws on a missing key, and if Gson returns null the next field write
     * throws; the Throwable catch turns each of these cases into a null return.
     */
    public static DailyMessage fromDoubanPull(String message) {
        if (StringUtils.isEmpty(message)) {
            return null;
        }
        DailyMessage pm = null;
        try {
            JSONObject json = new JSONObject(message);
            String payload = json.getString("payload");
            String id = json.getString("id");
            if (payload != null) {
                pm = MiscUtils.getGson().fromJson(payload, DailyMessage.class);
                pm.raw = payload;
                pm.setPushId(id);
                pm.provider = PROVIDER_DOUBAN_PULL;
            }
        } catch (Throwable ex) {
            LogUtils.e(TAG, "fromDoubanPull() error=" + ex);
        }
        return pm;
    }

    public static DailyMessage fromDoubanPush(PushMessage message) {
        LogUtils.v(TAG, "fromDoubanPush() message=" + message);
        // Converts only valid pushes whose typeId equals PushMessage.TYPE_MESSAGE; any other input
        // returns null at once.
        if (message == null || message.isInvalid() || PushMessage.TYPE_MESSAGE != message.typeId) {
            return null;
        }
        DailyMessage pm = null;
        try {
            // Serializes the PushMessage back to JSON and reads its message object, which must
            // hold string fields payload and id.
            JSONObject jsonMessage = new JSONObject(message.toJson()).getJSONObject("message");
            String payload = jsonMessage.getString("payload");
            String id = jsonMessage.getString("id");
            if (payload != null) {
                pm = MiscUtils.getGson().fromJson(payload, DailyMessage.class);
                pm.raw = payload;
                pm.setPushId(id);
                pm.provider = PROVIDER_DOUBAN_PUSH;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "fromDoubanPush() error=" + e);
        }
        return pm;
    }

    /**
     * Here message is the payload itself and the caller supplies id. An empty message returns null
     * before any parsing.
     */
    public static DailyMessage fromUmeng(String id, String message) {
        if (StringUtils.isEmpty(message)) {
            return null;
        }

        DailyMessage pm = null;
        try {
            pm = MiscUtils.getGson().fromJson(message, DailyMessage.class);
            pm.raw = message;
            pm.setPushId(id);
            pm.provider = PROVIDER_UMENG_PUSH;
        } catch (Exception ex) {
            LogUtils.e(TAG, "fromUmeng() error=" + ex);
        }
        return pm;
    }

}
