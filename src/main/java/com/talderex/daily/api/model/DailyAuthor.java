/*
 * Extends Author with profile fields that Gson fills from JSON keys such as n_posts and last_post,
 * and carries the whole object through Android Parcels. Author's part is written and read first,
 * and the added fields follow in one fixed order that both directions must share. Identity rests
 * on id, uid, name and type, all inherited from Author.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.Author;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyAuthor extends Author {

    @Expose
    @SerializedName("editor_notes")
    public String editorNotes;

    @Expose
    @SerializedName("is_special_user")
    public boolean isSpecialUser;

    @Expose
    public String intro;

    @Expose
    public String resume;

    @Expose
    @SerializedName("is_auth_author")
    public boolean isVerified;

    @Expose
    @SerializedName("is_followed")
    public boolean isFollowed;

    @Expose
    @SerializedName("last_post_time")
    public String lastPostTime;

    @Expose
    @SerializedName("n_posts")
    public int postCount;

    @Expose
    @SerializedName("last_post")
    public Post lastPost;

    public DailyAuthor() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof DailyAuthor)) return false;

        DailyAuthor that = (DailyAuthor) o;

        // id and uid are dereferenced without a null check, so both must be set on this object.
        // name and type may be null, and two nulls count as equal.
        if (!id.equals(that.id)) return false;
        if (!uid.equals(that.uid)) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return !(type != null ? !type.equals(that.type) : that.type != null);

    }

    @Override
    public int hashCode() {
        // Mirrors equals: id.hashCode() seeds the result, and a null name or type adds 0 at its
        // step.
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super.writeToParcel must come first because the Parcel constructor calls super(in)
        // before it reads these fields.
        super.writeToParcel(dest, flags);
        // Each boolean is written as a single byte, 1 or 0, and any non-zero byte reads back as
        // true.
        dest.writeByte(isSpecialUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.intro);
        dest.writeString(this.resume);
        dest.writeString(this.editorNotes);
        dest.writeByte(isVerified ? (byte) 1 : (byte) 0);
        dest.writeByte(isFollowed ? (byte) 1 : (byte) 0);
        dest.writeString(this.lastPostTime);
        dest.writeInt(this.postCount);
        // lastPost is a nested Post, read back with Post's class loader.
        dest.writeParcelable(this.lastPost, flags);
    }

    public DailyAuthor(Parcel in) {
        super(in);
        this.isSpecialUser = in.readByte() != 0;
        this.intro = in.readString();
        this.resume = in.readString();
        this.editorNotes = in.readString();
        this.isVerified = in.readByte() != 0;
        this.isFollowed = in.readByte() != 0;
        this.lastPostTime = in.readString();
        this.postCount = in.readInt();
        this.lastPost = in.readParcelable(Post.class.getClassLoader());
    }

    public static final Parcelable.Creator<DailyAuthor> CREATOR = new Parcelable.Creator<DailyAuthor>() {
        public DailyAuthor createFromParcel(Parcel source) {
            return new DailyAuthor(source);
        }

        public DailyAuthor[] newArray(int size) {
            return new DailyAuthor[size];
        }
    };

    @Override
    public String toString() {
        // Places Author's own toString output ahead of the added fields.
        return "DailyAuthor{" +
                super.toString() +
                "editorNotes='" + editorNotes + '\'' +
                ", isSpecialUser=" + isSpecialUser +
                ", intro='" + intro + '\'' +
                ", resume='" + resume + '\'' +
                ", isVerified=" + isVerified +
                ", isFollowed=" + isFollowed +
                ", lastPostTime='" + lastPostTime + '\'' +
                ", postCount=" + postCount +
                ", lastPost=" + lastPost +
                '}';
    }
}
