/*
 * Author record filled from JSON by Gson, where only fields marked @Expose are mapped and several
 * snake_case keys are renamed through @SerializedName, and passed between Android components as a
 * Parcelable. Identity (equals and hashCode) rests on id, uid, name and type only, so two authors
 * with different avatars or post counts still compare equal. writeToParcel and the private Parcel
 * constructor must list fields in exactly the same order and with the same types, or every field
 * after a mismatch is read from the wrong position.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Author extends JData implements Parcelable {

    /**
     * Rebuilds an Author through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Expose
    public String id;
    @Expose
    public String uid;
    @Expose
    public String name;
    /**
     * The JSON key "url" lands in the field alt.
     */
    @Expose
    @SerializedName("url")
    public String alt;
    @Expose
    public String avatar;
    @Expose
    @SerializedName("large_avatar")
    public String largeAvatar;
    @Expose
    public String type;
    @Expose
    @SerializedName("is_suicide")
    public boolean isSuicide;
    @Expose
    public String resume;
    @Expose
    @SerializedName("editor_notes")
    public String editorNotes;
    /**
     * Set from the JSON key "is_auth_author".
     */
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
    /**
     * A nested Post written and read as a Parcelable, so Post must implement Parcelable too.
     */
    @Expose
    @SerializedName("last_post")
    public Post lastPost;

    public Author() {
        super();
    }

    /**
     * id and uid are required to be non-null here because they are dereferenced directly; name and
     * type may be null and match only when both sides are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Author)) return false;
        Author author = (Author) o;
        return id.equals(author.id)
                && uid.equals(author.uid)
                && (name != null ? name.equals(author.name) : author.name == null)
                && (type != null ? type.equals(author.type) : author.type == null);
    }

    /**
     * Uses the same four fields as equals, so equal authors hash alike; each step multiplies by 31
     * and adds the next field's hash, with 0 for a null name or type.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + uid.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Author{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", resume='" + resume + '\'' +
                ", editorNotes='" + editorNotes + '\'' +
                ", isVerified=" + isVerified +
                ", isFollowed=" + isFollowed +
                ", lastPostTime='" + lastPostTime + '\'' +
                ", postCount=" + postCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as one byte each, 1 for true and 0 for false, because Parcel is written
     * field by field in a fixed sequence.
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
        dest.writeByte(isSuicide ? (byte) 1 : (byte) 0);
        dest.writeString(this.resume);
        dest.writeString(this.editorNotes);
        dest.writeByte(isVerified ? (byte) 1 : (byte) 0);
        dest.writeByte(isFollowed ? (byte) 1 : (byte) 0);
        dest.writeString(this.lastPostTime);
        dest.writeInt(this.postCount);
        // Passes flags through so lastPost is written under the same flags as this Author; a null
        // lastPost is written as null.
        dest.writeParcelable(this.lastPost, flags);
    }

    /**
     * Must mirror writeToParcel step for step: adding, removing or moving a field here without the
     * same change there shifts every later read.
     */
    private Author(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.alt = in.readString();
        this.avatar = in.readString();
        this.largeAvatar = in.readString();
        this.type = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 written above.
        this.isSuicide = in.readByte() != 0;
        this.resume = in.readString();
        this.editorNotes = in.readString();
        this.isVerified = in.readByte() != 0;
        this.isFollowed = in.readByte() != 0;
        this.lastPostTime = in.readString();
        this.postCount = in.readInt();
        // Post's class loader is needed so the nested Parcelable's CREATOR can be found.
        this.lastPost = in.readParcelable(Post.class.getClassLoader());
    }
}
