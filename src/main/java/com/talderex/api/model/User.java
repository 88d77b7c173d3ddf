package com.talderex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user: the same fields and JSON keys as Author. Its own CREATOR makes
 * readParcelable give back a User.
 */
public class User extends Author {

    public User() {
    }

    public User(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
