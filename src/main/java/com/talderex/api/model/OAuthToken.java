package com.talderex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.google.gson.annotations.SerializedName;

/**
 * The OAuth2 token response. createdAt is set when the object is built (also when Gson reads a
 * server reply) and is kept in the stored JSON, so expiry counts from the time it was issued.
 */
public class OAuthToken implements BaseModel {

    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("created_at")
    public long createdAt = System.currentTimeMillis();

    public OAuthToken() {
    }

    /**
     * A token without a lifetime (expires_in 0 or less) never expires.
     */
    public boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() > createdAt + expiresIn * 1000L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as OAuthToken(Parcel).
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeLong(this.userId);
        dest.writeLong(this.expiresIn);
        dest.writeLong(this.createdAt);
    }

    private OAuthToken(Parcel in) {
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.userId = in.readLong();
        this.expiresIn = in.readLong();
        this.createdAt = in.readLong();
    }

    public static final Parcelable.Creator<OAuthToken> CREATOR = new Parcelable.Creator<OAuthToken>() {
        public OAuthToken createFromParcel(Parcel source) {
            return new OAuthToken(source);
        }

        public OAuthToken[] newArray(int size) {
            return new OAuthToken[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "OAuthToken{userId=" + userId + ", expiresIn=" + expiresIn
                + ", createdAt=" + createdAt + '}';
    }
}
