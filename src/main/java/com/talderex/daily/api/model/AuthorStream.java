/*
 * Wraps a Stream together with a DailyAuthor and carries both through Android Parcels, appending
 * the author after whatever Stream itself writes.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AuthorStream extends Stream implements Parcelable {

    @Expose
    public DailyAuthor author;

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(author, flags);
    }

    public AuthorStream() {
    }

    /**
     * Stream's data comes first, so super(in) must run before the author is read, or every later
     * read falls out of step with writeToParcel.
     */
    public AuthorStream(Parcel in) {
        super(in);
        author = in.readParcelable(DailyAuthor.class.getClassLoader());
    }

    public static final Parcelable.Creator<AuthorStream> CREATOR
            = new Parcelable.Creator<AuthorStream>() {
        public AuthorStream createFromParcel(Parcel in) {
            return new AuthorStream(in);
        }

        public AuthorStream[] newArray(int size) {
            return new AuthorStream[size];
        }
    };
}
