/*
 * Pairs a Stream with a Column and carries both through Android Parcels. The Parcel methods
 * override ones that BaseModel declares, and the column is appended after Stream's own data.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;

public class ColumnStream extends Stream implements BaseModel {

    @Expose
    public Column column;

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(column, flags);
    }

    public ColumnStream() {
    }

    public ColumnStream(Parcel in) {
        // Reading mirrors writeToParcel: Stream's part through super(in), then the column through
        // Column's class loader.
        super(in);
        column = in.readParcelable(Column.class.getClassLoader());
    }

    public static final Parcelable.Creator<ColumnStream> CREATOR
            = new Parcelable.Creator<ColumnStream>() {
        public ColumnStream createFromParcel(Parcel in) {
            return new ColumnStream(in);
        }

        public ColumnStream[] newArray(int size) {
            return new ColumnStream[size];
        }
    };
}
