/*
 * Describes one promotion that Gson decodes from snake_case API keys such as start_time and
 * show_ad, and carries it through Android Parcels. The Parcel constructor reads all twelve fields
 * in the order writeToParcel writes them. It is private, so unparceling goes through CREATOR.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Promotion implements BaseModel {

    public static final String MARKET_ANDROID = "android";
    public static final String MARKET_IOS = "ios";
    public static final String MARKET_DEFAULT = "all";

    @Expose
    public int id;

    @Expose
    public String title;

    /**
     * start and end keep the raw strings from start_time and end_time; nothing in this class
     * parses them.
     */
    @Expose
    @SerializedName("start_time")
    public String start;

    @Expose
    @SerializedName("end_time")
    public String end;

    @Expose
    public String image;

    /**
     * Nothing here checks the array's length. It is parcelled with writeIntArray and rebuilt with
     * createIntArray.
     */
    @Expose
    public int[] size;

    @Expose
    public String url;

    @Expose
    @SerializedName("show_ad")
    public boolean showADFlag;

    @Expose
    @SerializedName("can_close")
    public boolean canClose;

    @Expose
    @SerializedName("keep_show")
    public boolean keepShow;

    @Expose
    public String market;

    @Expose
    public String version;

    public Promotion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeString(this.image);
        dest.writeIntArray(this.size);
        dest.writeString(this.url);
        // The three flags take one byte each, in the order showADFlag, canClose, keepShow, and any
        // non-zero byte reads back as true.
        dest.writeByte(showADFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(canClose ? (byte) 1 : (byte) 0);
        dest.writeByte(keepShow ? (byte) 1 : (byte) 0);
        dest.writeString(this.market);
        dest.writeString(this.version);
    }

    private Promotion(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.start = in.readString();
        this.end = in.readString();
        this.image = in.readString();
        // createIntArray allocates a new array from the length that writeIntArray stored, so the
        // object gets its own array.
        this.size = in.createIntArray();
        this.url = in.readString();
        this.showADFlag = in.readByte() != 0;
        this.canClose = in.readByte() != 0;
        this.keepShow = in.readByte() != 0;
        this.market = in.readString();
        this.version = in.readString();
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements of size rather than the array's identity, and prints
        // null for a null array.
        return "Promotion{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", image='" + image + '\'' +
                ", size=" + Arrays.toString(size) +
                ", url='" + url + '\'' +
                ", showADFlag=" + showADFlag +
                ", canClose=" + canClose +
                ", keepShow=" + keepShow +
                ", market='" + market + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
