package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The posts of one day (date is the presto date, e.g. "2000-01-01") or of one list. fromCache is
 * a local flag and is not part of the JSON.
 */
public class Stream implements BaseModel {

    @Expose
    public String date;
    @Expose
    public List<Post> posts;
    @Expose
    public int total;

    public transient boolean fromCache;

    public Stream() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses write their own fields after these.
        dest.writeString(this.date);
        dest.writeTypedList(this.posts);
        dest.writeInt(this.total);
        dest.writeByte(fromCache ? (byte) 1 : (byte) 0);
    }

    public Stream(Parcel in) {
        this.date = in.readString();
        this.posts = in.createTypedArrayList(Post.CREATOR);
        this.total = in.readInt();
        this.fromCache = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
        public Stream createFromParcel(Parcel source) {
            return new Stream(source);
        }

        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "Stream{date='" + date + '\'' + ", total=" + total + ", posts="
                + (posts == null ? 0 : posts.size()) + ", fromCache=" + fromCache + '}';
    }
}
