/*
 * Holds an author record that Gson reads from JSON and that Android components pass to each other
 * as a Parcelable. Parcel writing and the Parcel constructor move the same eight fields in the
 * same order, and CREATOR connects that constructor to Android's Parcelable machinery. Equality
 * and hashing use only id, uid, name and type. Two authors that differ only in alt, avatar,
 * largeAvatar or isSuicide therefore compare equal.
 */
package com.talderex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.google.gson.annotations.SerializedName;

public class Author implements BaseModel {

    public String id;
    public String uid;
    public String name;
    public String alt;
    public String avatar;
    /**
     * Gson reads and writes the JSON key large_avatar for this field, and is_suicide maps to
     * isSuicide the same way, so toJson emits those keys.
     */
    @SerializedName("large_avatar")
    public String largeAvatar;
    public String type;
    @SerializedName("is_suicide")
    public boolean isSuicide;

    public Author() {
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries no field names, so this write order must match the read order in the Parcel
     * constructor exactly. A new field has to go in at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.alt);
        dest.writeString(this.avatar);
        dest.writeString(this.largeAvatar);
        dest.writeString(this.type);
        // The boolean is written as 1 or 0, and the Parcel constructor reads it back as true only
        // for 1.
        dest.writeInt(isSuicide ? 1:0);
    }

    public Author(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.alt = in.readString();
        this.avatar = in.readString();
        this.largeAvatar = in.readString();
        this.type = in.readString();
        this.isSuicide = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Author author = (Author) o;

        // id and uid are dereferenced directly, so both must be non-null on this object. name and
        // type may be null, and two nulls count as equal.
        if (!id.equals(author.id)) return false;
        if (name != null ? !name.equals(author.name) : author.name != null) return false;
        if (type != null ? !type.equals(author.type) : author.type != null) return false;
        return uid.equals(author.uid);

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal authors get equal hashes. For example,
        // with a null name and type the result is (31*id.hashCode() + uid.hashCode()) * 961, with
        // int overflow wrapping.
        int result = id.hashCode();
        result = 31 * result + uid.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // super.toString() is Object's class name and hash code, placed after the fields and
        // before the closing brace and a trailing space.
        return '{' +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", alt='" + alt + '\'' +
                ", avatar='" + avatar + '\'' +
                ", largeAvatar='" + largeAvatar + '\'' +
                ", type='" + type + '\'' +
                ", isSuicide='" + isSuicide + '\'' +
                super.toString() +
                '}' + ' ';
    }
}
