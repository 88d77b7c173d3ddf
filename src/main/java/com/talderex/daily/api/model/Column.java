/*
 * Holds a column as Gson reads it from JSON (only the exposed fields) and carries it between
 * components as a Parcelable. toJson writes it back with the shared Gson, and Post nests it in its
 * own Parcel. Because Gson builds it through the no-arg constructor, keys missing from the reply
 * leave null strings and zero numbers.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;

/**
 * A column of posts; icon is an image url and total the number of its posts.
 */
public class Column implements BaseModel {

    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public String description;
    @Expose
    public String icon;
    @Expose
    public int total;

    public Column() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as id, name, description, icon, total, the same order Column(Parcel) reads.
        // Changing one side alone shifts every later field.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.icon);
        dest.writeInt(this.total);
    }

    private Column(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
        this.total = in.readInt();
    }

    /**
     * Post reads a column through readParcelable with Column's class loader, which finds this
     * creator.
     */
    public static final Parcelable.Creator<Column> CREATOR = new Parcelable.Creator<Column>() {
        public Column createFromParcel(Parcel source) {
            return new Column(source);
        }

        public Column[] newArray(int size) {
            return new Column[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Description and icon are left out.
        return "Column{id=" + id + ", name='" + name + '\'' + ", total=" + total + '}';
    }
}
