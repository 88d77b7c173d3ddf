/*
 * Describes one picture of a post. The nested Image holds a url and pixel size. Both types are
 * Parcelable, so a Post can carry its photos and thumbs lists through a Parcel: Post writes each
 * ImageBox, and each ImageBox writes its Image as a nested parcelable. Gson fills and writes only
 * the exposed fields, and Image is written inside the ImageBox JSON because it has no toJson of
 * its own.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;

/**
 * One picture of a post: its medium-size image, a tag that names it in the page, and a caption.
 */
public class ImageBox implements BaseModel {

    @Expose
    public Image medium;
    @Expose
    public String tag;
    @Expose
    public String description;

    public ImageBox() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the Image's class name before its fields, so the reader needs a
        // class loader that can find Image. A null medium is written as null and read back as
        // null.
        dest.writeParcelable(this.medium, flags);
        dest.writeString(this.tag);
        dest.writeString(this.description);
    }

    private ImageBox(Parcel in) {
        // Reads in write order. Image's class loader lets the Parcel resolve the class name stored
        // by writeParcelable.
        this.medium = in.readParcelable(Image.class.getClassLoader());
        this.tag = in.readString();
        this.description = in.readString();
    }

    /**
     * Post builds its photos and thumbs lists with this creator through createTypedArrayList.
     */
    public static final Parcelable.Creator<ImageBox> CREATOR = new Parcelable.Creator<ImageBox>() {
        public ImageBox createFromParcel(Parcel source) {
            return new ImageBox(source);
        }

        public ImageBox[] newArray(int size) {
            return new ImageBox[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    /**
     * An image url with its size in pixels; 0 when unknown.
     */
    public static class Image implements Parcelable {

        @Expose
        public String url;
        @Expose
        public int width;
        @Expose
        public int height;

        public Image() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as url, width, height, the same order Image(Parcel) reads. A width or height
            // of 0 passes through unchanged.
            dest.writeString(this.url);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        private Image(Parcel in) {
            this.url = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }
}
