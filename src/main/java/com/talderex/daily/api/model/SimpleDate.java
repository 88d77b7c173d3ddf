/*
 * Holds one "last_update_time" string taken from JSON. The object can be passed through a Parcel
 * or turned back into JSON with the shared Gson instance from ApiHelper.
 */
package com.talderex.daily.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleDate implements BaseModel {

	@Expose
	@SerializedName("last_update_time")
	public String lastUpdateTime;

	public SimpleDate() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The single string written here is the only value the private Parcel constructor reads
		// back.
		dest.writeString(this.lastUpdateTime);
	}

	private SimpleDate(Parcel in) {
		this.lastUpdateTime = in.readString();
	}

	public static final Parcelable.Creator<SimpleDate> CREATOR = new Parcelable.Creator<SimpleDate>() {
		public SimpleDate createFromParcel(Parcel source) {
			return new SimpleDate(source);
		}

		public SimpleDate[] newArray(int size) {
			return new SimpleDate[size];
		}
	};

	@Override
	public String toString() {
		return "SimpleDate{" + "lastUpdateTime='" + lastUpdateTime + '\'' + '}';
	}

	@Override
	public String toJson() {
		// Serializes with the app-wide Gson from ApiHelper, so its settings decide which fields
		// appear.
		return ApiHelper.getGson().toJson(this);
	}
}
