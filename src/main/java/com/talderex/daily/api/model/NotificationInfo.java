/*
 * Describes one notification that Gson decodes from the API, mapping is_read to isRead, and
 * carries it through Android Parcels together with the Comment it holds. The Parcel constructor is
 * private, so unparceling goes through CREATOR, while Gson and other code use the no-arg
 * constructor.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationInfo implements BaseModel {

    public static final String TYPE_COMMENT_REPLY = "comment_reply";
    public static final String TYPE_COMMENT_VOTE = "comment_vote";

    @Expose
    public int id;

    @Expose
    public String type;

    @Expose
    public String text;

    @Expose
    public String time;

    @Expose
    public int count;

    @Expose
    public Comment comment;

    @Expose
    @SerializedName("is_read")
    public boolean isRead;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.text);
        dest.writeString(this.time);
        dest.writeInt(this.count);
        // The nested Comment is written with flags 0 and read back through Comment's class loader
        // and its CREATOR.
        dest.writeParcelable(this.comment, 0);
        // isRead is written last as one byte, and any non-zero byte reads back as true.
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
    }

    public NotificationInfo() {
    }

    private NotificationInfo(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.text = in.readString();
        this.time = in.readString();
        this.count = in.readInt();
        this.comment = in.readParcelable(Comment.class.getClassLoader());
        this.isRead = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NotificationInfo> CREATOR = new Parcelable.Creator<NotificationInfo>() {
        public NotificationInfo createFromParcel(Parcel source) {
            return new NotificationInfo(source);
        }

        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Leaves out comment, so logging a notification does not print the nested comment.
        return "{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", count=" + count +
                ", text=" + text +
                ", time=" + time +
                ", isRead=" + isRead +
                "}";
    }
}
