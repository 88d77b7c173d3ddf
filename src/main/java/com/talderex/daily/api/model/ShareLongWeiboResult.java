/*
 * Wraps the integer result code that the JSON key "r" carries for a long Weibo share. Code 0
 * counts as success, and the same code can be handed to WeiboAuthManager to check whether it
 * signals an invalid access token. Only that one integer crosses a Parcel.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.daily.weibo.WeiboAuthManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareLongWeiboResult implements Parcelable {
	public static final int SHARE_SUCCESS = 0;

	@Expose
	@SerializedName("r")
	public int mResult = -1;

	public ShareLongWeiboResult() {
	}

	private ShareLongWeiboResult(Parcel in) {
		this.mResult = in.readInt();
	}

	public boolean isShareSuccessfully() {
		return this.mResult == SHARE_SUCCESS;
	}

	public boolean isAccessTokenInvalid() {
		// The WeiboAuthManager singleton decides whether this code means an invalid token; the
		// model itself does not interpret it.
		return WeiboAuthManager.getInstance().checkToken(this.mResult);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mResult);
	}

	public static final Parcelable.Creator<ShareLongWeiboResult> CREATOR = new Parcelable.Creator<ShareLongWeiboResult>() {
		public ShareLongWeiboResult createFromParcel(Parcel source) {
			return new ShareLongWeiboResult(source);
		}

		public ShareLongWeiboResult[] newArray(int size) {
			return new ShareLongWeiboResult[size];
		}
	};
}
