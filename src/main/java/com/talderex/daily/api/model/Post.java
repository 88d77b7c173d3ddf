/*
 * Holds a post of a stream. Gson fills the exposed fields, with snake_case keys mapped by
 * SerializedName. A Parcel carries the post between screens, nesting its DailyAuthor, its Column
 * and its two lists of ImageBox. Identity rests on id alone, so lists and hash sets match a
 * refreshed copy to the old one. The publish time is kept as text and parsed only when
 * getPublishDate is asked.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.talderex.daily.util.DateUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of a stream. Two posts are equal when their ids are, so a changed copy finds its row.
 */
public class Post implements BaseModel {

    @Expose
    public int id;
    @Expose
    public String title;
    @Expose
    public String url;
    @Expose
    public String intro;
    @Expose
    public String content;
    @Expose
    public String type;
    @Expose
    @SerializedName("display_style")
    public int displayStyle;
    @Expose
    @SerializedName("css_version")
    public int cssVersion;
    @Expose
    @SerializedName("original_url")
    public String originalUrl;
    @Expose
    @SerializedName("published_time")
    public String publishedTime;
    @Expose
    @SerializedName("comments_count")
    public int commentsCount;
    @Expose
    @SerializedName("like_count")
    public int likeCount;
    @Expose
    @SerializedName("is_liked")
    public boolean isLiked;
    @Expose
    @SerializedName("is_editor_choice")
    public boolean isEditorChoice;
    @Expose
    public DailyAuthor author;
    @Expose
    public Column column;
    @Expose
    public List<ImageBox> photos;
    @Expose
    public List<ImageBox> thumbs;

    public Post() {
    }

    /**
     * The accessors only wrap the public field. equals and hashCode ignore it, so a post whose
     * like flag was flipped still matches its other copies.
     */
    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        this.isLiked = liked;
    }

    /**
     * Null when the post carries no publish time or it does not parse.
     */
    public Date getPublishDate() {
        // The null check keeps a missing time away from DateUtils.parseDate.
        return publishedTime == null ? null : DateUtils.parseDate(publishedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as Post(Parcel).
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.intro);
        dest.writeString(this.content);
        dest.writeString(this.type);
        dest.writeInt(this.displayStyle);
        dest.writeInt(this.cssVersion);
        dest.writeString(this.originalUrl);
        dest.writeString(this.publishedTime);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.likeCount);
        // The two flags go out as one byte each, 1 or 0, and Post(Parcel) turns any non-zero byte
        // back into true.
        dest.writeByte(isLiked ? (byte) 1 : (byte) 0);
        dest.writeByte(isEditorChoice ? (byte) 1 : (byte) 0);
        // Each nested object is written with its class name, and a null author or column comes
        // back null.
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.column, flags);
        // writeTypedList writes the item count and then each item without class names; a null list
        // is written as -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.thumbs);
    }

    private Post(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.intro = in.readString();
        this.content = in.readString();
        this.type = in.readString();
        this.displayStyle = in.readInt();
        this.cssVersion = in.readInt();
        this.originalUrl = in.readString();
        this.publishedTime = in.readString();
        this.commentsCount = in.readInt();
        this.likeCount = in.readInt();
        this.isLiked = in.readByte() != 0;
        this.isEditorChoice = in.readByte() != 0;
        // The class loader resolves the class name that writeParcelable stored.
        this.author = in.readParcelable(DailyAuthor.class.getClassLoader());
        this.column = in.readParcelable(Column.class.getClassLoader());
        // Items are rebuilt with ImageBox.CREATOR, matching writeTypedList, which stored no class
        // names.
        this.photos = in.createTypedArrayList(ImageBox.CREATOR);
        this.thumbs = in.createTypedArrayList(ImageBox.CREATOR);
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared. For example, two Post objects with id 42 but like counts 3 and 4
        // are equal, so indexOf on a list of posts finds the old row for the new copy.
        return this == o || (o instanceof Post && ((Post) o).id == id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the id is the hash, so the copies with id 42 above both hash to 42.
        return id;
    }

    @Override
    public String toString() {
        // Text fields other than the title, and the nested objects, are left out to keep log lines
        // short.
        return "Post{id=" + id + ", title='" + title + '\'' + ", likeCount=" + likeCount
                + ", commentsCount=" + commentsCount + ", isLiked=" + isLiked + '}';
    }

    /**
     * Every field as JSON, for the debug view.
     */
    public String toFullString() {
        return toJson();
    }
}
