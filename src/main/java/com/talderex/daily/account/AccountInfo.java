/*
 * Pairs an OAuth token with a user profile to form one account. The numeric id and access token
 * come from the token, while uid, name and string id come from the user. The account counts as
 * valid only when both the access token and the uid are set. It serializes to JSON through
 * ApiHelper's Gson, and to a Parcel as token then user.
 */
package com.talderex.daily.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.talderex.api.model.OAuthToken;
import com.talderex.api.model.User;
import com.google.gson.annotations.Expose;

public class AccountInfo implements BaseModel {

    @Expose
    private OAuthToken token;
    @Expose
    private User user;

    public AccountInfo() {
    }

    public AccountInfo(OAuthToken session, User user) {
        this.token = session;
        this.user = user;
    }

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AccountInfo{");
        sb.append(", session=").append(token);
        sb.append(", user=").append(user);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written token first, then user; the Parcel constructor must read them back in the same
        // order.
        dest.writeParcelable(this.token, flags);
        dest.writeParcelable(this.user, flags);
    }

    public AccountInfo(Parcel in) {
        this.token = in.readParcelable(OAuthToken.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public long getId() {
        // Returns 0 when there is no token, the same value AccountController uses when no account
        // is active.
        return token != null ? token.userId : 0L;
    }

    public String getIdStr() {
        // Comes from the user, not the token, so it can differ from getId.
        return user != null ? user.id : null;
    }

    public String getUid() {
        return user != null ? user.uid : null;
    }

    public String getName() {
        return user != null ? user.name : null;
    }

    public String getAccessToken() {
        return token != null ? token.accessToken : null;
    }

    public OAuthToken getToken() {
        return token;
    }

    public void setToken(OAuthToken token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static String dump(AccountInfo account) {
        // Returns an empty string for null.
        StringBuilder builder = new StringBuilder();
        if (account != null) {
            builder.append("Account: {Id:").append(account.getId())
                    .append(",Uid:").append(account.getUid());
            // the access token itself is masked so it never reaches the logs
            builder.append(", Name:").append(account.getName())
                    .append(",Token:").append(account.getAccessToken() != null ? "***" : null).append("}");
        }
        return builder.toString();
    }

    public boolean isValid() {
        return !isInValid();
    }

    public boolean isInValid() {
        // E.g. an account whose token has an access token but whose user has no uid is invalid, as
        // is any account missing either part.
        return getAccessToken() == null || getUid() == null;
    }
}
