/*
 * Holds one comment that Gson decodes from API keys such as post_id and vote_count, and carries it
 * through Android Parcels together with its author, entity list and a referenced comment. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and a referenced
 * comment is parcelled recursively through the same CREATOR. Equality and hashing use id,
 * targetId, content and created, while sorting uses id alone.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Comment implements BaseModel, Comparable<Comment> {

    @Expose
    public int id;
    @Expose
    @SerializedName("post_id")
    public int targetId;
    @Expose
    public String content;
    @Expose
    @SerializedName("created_time")
    public String created;

    @Expose
    public String source;

    @Expose
    public DailyAuthor author;

    @Expose
    public List<CommentEntity> entities;

    @Expose
    @SerializedName("vote_count")
    public int voteCount;

    @Expose
    public boolean voted;

    @Expose
    @SerializedName("ref_comment")
    public Comment refComment;

    public Comment() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.targetId);
        dest.writeString(this.content);
        dest.writeString(this.created);
        dest.writeString(this.source);
        dest.writeParcelable(this.author, 0);
        dest.writeTypedList(entities);
        dest.writeInt(voteCount);
        // voted is written as an int, 1 or 0, and only a 1 reads back as true.
        dest.writeInt(voted ? 1 : 0);
        dest.writeParcelable(refComment, 0);
    }

    private Comment(Parcel in) {
        this.id = in.readInt();
        this.targetId = in.readInt();
        this.content = in.readString();
        this.created = in.readString();
        this.source = in.readString();
        this.author = in.readParcelable(DailyAuthor.class.getClassLoader());
        // A fresh list is created before readTypedList fills it, so entities is never null after
        // unparceling, even if it was null when written.
        this.entities = new ArrayList<CommentEntity>();
        in.readTypedList(this.entities, CommentEntity.CREATOR);
        this.voteCount = in.readInt();
        this.voted = in.readInt() == 1;
        // refComment is itself a Comment, so this read recurses into createFromParcel and follows
        // a chain of referenced comments until it reaches a null.
        this.refComment = in.readParcelable(Comment.class.getClassLoader());
    }

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", voteCount=" + voteCount +
                ", voted=" + voted +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Comment)) return false;

        Comment comment = (Comment) o;

        if (id != comment.id) return false;
        if (targetId != comment.targetId) return false;
        // content and created are dereferenced without a null check, so both must be set on this
        // object.
        if (!content.equals(comment.content)) return false;
        return created.equals(comment.created);

    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 mix over the same fields that equals checks. For example,
        // id 1 and targetId 2 give 31*1+2 = 33 before content and created are folded in.
        int result = id;
        result = 31 * result + targetId;
        result = 31 * result + content.hashCode();
        result = 31 * result + created.hashCode();
        return result;
    }

    @Override
    public int compareTo(Comment another) {
        // Sorts ascending by id alone: ids 5 and 9 give -1. Two comments with the same id compare
        // as 0 even when equals treats them as different.
        return this.id > another.id ? 1 : this.id < another.id ? -1 : 0;
    }
}
