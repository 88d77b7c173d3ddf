package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An element of Comment.entities. No field of it is read, so it keeps none; Gson skips the keys.
 */
public class CommentEntity implements Parcelable {

    public CommentEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<CommentEntity> CREATOR = new Parcelable.Creator<CommentEntity>() {
        public CommentEntity createFromParcel(Parcel source) {
            return new CommentEntity();
        }

        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };
}
