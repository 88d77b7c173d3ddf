/*
 * Holds the server's update offer. Gson fills it through the no-arg constructor, so a key missing
 * from the reply leaves null text, a versionCode of 0 and a forceUpdate of false. It also travels
 * in a Parcel, where writeToParcel and VersionInfo(Parcel) must list the seven fields in the same
 * order.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The latest app version the server offers; url is the apk to download.
 */
public class VersionInfo implements BaseModel {

    @Expose
    public String title;
    @Expose
    public String message;
    @Expose
    public String changelog;
    @Expose
    public String url;
    @Expose
    @SerializedName("version_name")
    public String versionName;
    /**
     * The numeric code, kept apart from the display text in versionName.
     */
    @Expose
    @SerializedName("version_code")
    public int versionCode;
    /**
     * False unless the reply sets force_update to true.
     */
    @Expose
    @SerializedName("force_update")
    public boolean forceUpdate;

    public VersionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: title, message, changelog, url, versionName, versionCode, forceUpdate.
        // VersionInfo(Parcel) reads in exactly this order, so adding a field means adding it at
        // the same place on both sides.
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.changelog);
        dest.writeString(this.url);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        // The flag is written as one byte, 1 or 0.
        dest.writeByte(forceUpdate ? (byte) 1 : (byte) 0);
    }

    private VersionInfo(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.changelog = in.readString();
        this.url = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        // Any non-zero byte reads as true.
        this.forceUpdate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
        public VersionInfo createFromParcel(Parcel source) {
            return new VersionInfo(source);
        }

        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Title, message and changelog are left out.
        return "VersionInfo{versionName='" + versionName + '\'' + ", versionCode=" + versionCode
                + ", forceUpdate=" + forceUpdate + ", url='" + url + '\'' + '}';
    }
}
