/*
 * Holds three image strings, thumb, image and large, and carries them through Android Parcels in
 * that order.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageOne implements Parcelable {

    public String thumb;
    public String image;
    public String large;

    public ImageOne() {
    }

    /**
     * Sets only image; thumb and large stay null.
     */
    public ImageOne(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumb);
        dest.writeString(this.image);
        dest.writeString(this.large);
    }

    /**
     * Reads thumb, image and large in the order writeToParcel writes them; swapping any two reads
     * would silently mix up the values.
     */
    public ImageOne(Parcel in) {
        this.thumb = in.readString();
        this.image = in.readString();
        this.large = in.readString();
    }

    public static final Parcelable.Creator<ImageOne> CREATOR = new Parcelable.Creator<ImageOne>() {
        public ImageOne createFromParcel(Parcel source) {
            return new ImageOne(source);
        }

        public ImageOne[] newArray(int size) {
            return new ImageOne[size];
        }
    };
}
