/*
 * Base for parcelable models: fixes describeContents at 0 and serializes the instance to JSON with
 * the shared Gson.
 */
package com.talderex.daily.api.model;

import android.os.Parcelable;

import com.talderex.daily.util.MiscUtils;

public abstract class BaseModel implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    public String jsonString() {
        return MiscUtils.getGson().toJson(this);
    }

}
