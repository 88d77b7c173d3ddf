/*
 * Extends DailyAuthor with a location, following and follower counts and links, and per-category
 * counts and links for statuses, notes, albums, reviews, books, movies and music. Gson fills every
 * field from the snake_case JSON keys in the annotations. A Parcel carries the superclass fields
 * first, then this class's fields in a fixed order that the Parcel constructor reads back one for
 * one. toString prints the location and counts, then appends the superclass text.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile extends DailyAuthor {

    @Expose
    @SerializedName("loc_id")
    public String locId;

    @Expose
    @SerializedName("loc_name")
    public String locName;

    @Expose
    @SerializedName("following_count")
    public int followingCount;

    /**
     * The JSON key is singular while the field is plural; only the SerializedName value has to
     * match the server.
     */
    @Expose
    @SerializedName("follower_count")
    public int followersCount;

    @Expose
    @SerializedName("following_url")
    public String followingUrl;

    @Expose
    @SerializedName("follower_url")
    public String followersUrl;

    @Expose
    @SerializedName("status_count")
    public int statusesCount;

    @Expose
    @SerializedName("note_count")
    public int notesCount;

    @Expose
    @SerializedName("album_count")
    public int albumCount;

    @Expose
    @SerializedName("review_count")
    public int reviewsCount;

    /**
     * Books, movies and music each have three counts, keyed with the suffixes _do, _wish and
     * _collect, and below them three links with the same suffixes.
     */
    @Expose
    @SerializedName("book_do_count")
    public int bookDoCount;

    @Expose
    @SerializedName("book_wish_count")
    public int bookWishCount;

    @Expose
    @SerializedName("book_collect_count")
    public int bookCollectCount;

    @Expose
    @SerializedName("movie_do_count")
    public int movieDoCount;

    @Expose
    @SerializedName("movie_wish_count")
    public int movieWishCount;

    @Expose
    @SerializedName("movie_collect_count")
    public int movieCollectCount;

    @Expose
    @SerializedName("music_do_count")
    public int musicDoCount;

    @Expose
    @SerializedName("music_wish_count")
    public int musicWishCount;

    @Expose
    @SerializedName("music_collect_count")
    public int musicCollectCount;

    /**
     * These fields end in Uri but are filled from the *_url keys.
     */
    @Expose
    @SerializedName("status_url")
    public String statusesUri;

    @Expose
    @SerializedName("note_url")
    public String notesUri;

    @Expose
    @SerializedName("album_url")
    public String albumUri;

    @Expose
    @SerializedName("review_url")
    public String reviewsUri;

    /**
     * Books, movies and music also each have a base link with no suffix, which gives four link
     * fields per category.
     */
    @Expose
    @SerializedName("book_url")
    public String bookUri;

    @Expose
    @SerializedName("book_do_url")
    public String bookDoUri;

    @Expose
    @SerializedName("book_wish_url")
    public String bookWishUri;

    @Expose
    @SerializedName("book_collect_url")
    public String bookCollectUri;

    @Expose
    @SerializedName("movie_url")
    public String movieUri;

    @Expose
    @SerializedName("movie_do_url")
    public String movieDoUri;

    @Expose
    @SerializedName("movie_wish_url")
    public String movieWishUri;

    @Expose
    @SerializedName("movie_collect_url")
    public String movieCollectUri;

    @Expose
    @SerializedName("music_url")
    public String musicUri;

    @Expose
    @SerializedName("music_do_url")
    public String musicDoUri;

    @Expose
    @SerializedName("music_wish_url")
    public String musicWishUri;

    @Expose
    @SerializedName("music_collect_url")
    public String musicCollectUri;

    public UserProfile() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the Parcel constructor calls super(in) before it
        // reads anything, so both sides consume the same leading bytes.
        super.writeToParcel(dest, flags);
        dest.writeString(this.locId);
        dest.writeString(this.locName);
        // Ints and strings alternate here, so each read must use the same type at the same
        // position; a swapped pair would misread every later value.
        dest.writeInt(this.followingCount);
        dest.writeInt(this.followersCount);
        dest.writeString(this.followingUrl);
        dest.writeString(this.followersUrl);
        // After the two link strings come 13 ints in a row: statuses, notes, albums, reviews, and
        // then the nine book, movie and music counts.
        dest.writeInt(this.statusesCount);
        dest.writeInt(this.notesCount);
        dest.writeInt(this.albumCount);
        dest.writeInt(this.reviewsCount);
        dest.writeInt(this.bookDoCount);
        dest.writeInt(this.bookWishCount);
        dest.writeInt(this.bookCollectCount);
        dest.writeInt(this.movieDoCount);
        dest.writeInt(this.movieWishCount);
        dest.writeInt(this.movieCollectCount);
        dest.writeInt(this.musicDoCount);
        dest.writeInt(this.musicWishCount);
        dest.writeInt(this.musicCollectCount);
        // The 16 link strings go last, starting with statuses and ending with the music collect
        // link.
        dest.writeString(this.statusesUri);
        dest.writeString(this.notesUri);
        dest.writeString(this.albumUri);
        dest.writeString(this.reviewsUri);
        dest.writeString(this.bookUri);
        dest.writeString(this.bookDoUri);
        dest.writeString(this.bookWishUri);
        dest.writeString(this.bookCollectUri);
        dest.writeString(this.movieUri);
        dest.writeString(this.movieDoUri);
        dest.writeString(this.movieWishUri);
        dest.writeString(this.movieCollectUri);
        dest.writeString(this.musicUri);
        dest.writeString(this.musicDoUri);
        dest.writeString(this.musicWishUri);
        dest.writeString(this.musicCollectUri);
    }

    public UserProfile(Parcel in) {
        // The superclass fields are consumed first, matching super.writeToParcel in writeToParcel.
        super(in);
        this.locId = in.readString();
        this.locName = in.readString();
        this.followingCount = in.readInt();
        this.followersCount = in.readInt();
        this.followingUrl = in.readString();
        this.followersUrl = in.readString();
        this.statusesCount = in.readInt();
        this.notesCount = in.readInt();
        this.albumCount = in.readInt();
        this.reviewsCount = in.readInt();
        this.bookDoCount = in.readInt();
        this.bookWishCount = in.readInt();
        this.bookCollectCount = in.readInt();
        this.movieDoCount = in.readInt();
        this.movieWishCount = in.readInt();
        this.movieCollectCount = in.readInt();
        this.musicDoCount = in.readInt();
        this.musicWishCount = in.readInt();
        this.musicCollectCount = in.readInt();
        // This is the first of the 16 link strings, in the same order as they were written.
        this.statusesUri = in.readString();
        this.notesUri = in.readString();
        this.albumUri = in.readString();
        this.reviewsUri = in.readString();
        this.bookUri = in.readString();
        this.bookDoUri = in.readString();
        this.bookWishUri = in.readString();
        this.bookCollectUri = in.readString();
        this.movieUri = in.readString();
        this.movieDoUri = in.readString();
        this.movieWishUri = in.readString();
        this.movieCollectUri = in.readString();
        this.musicUri = in.readString();
        this.musicDoUri = in.readString();
        this.musicWishUri = in.readString();
        this.musicCollectUri = in.readString();
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public String toString() {
        // Only the location and counts are printed, not the link fields, and the superclass text
        // follows right after the closing brace.
        return "UserProfile{" + "locId='" + locId + '\'' + ", locName='" + locName + '\'' + ", albumCount="
                + albumCount + ", followingCount=" + followingCount + ", followersCount=" + followersCount
                + ", statusesCount=" + statusesCount + ", notesCount=" + notesCount + ", reviewsCount=" + reviewsCount
                + ", bookDoCount=" + bookDoCount + ", bookWishCount=" + bookWishCount + ", bookCollectCount="
                + bookCollectCount + ", movieDoCount=" + movieDoCount + ", movieWishCount=" + movieWishCount
                + ", movieCollectCount=" + movieCollectCount + ", musicDoCount=" + musicDoCount + ", musicWishCount="
                + musicWishCount + ", musicCollectCount=" + musicCollectCount + '}' + super.toString();
    }

}
