/*
 * Model contract: an Android Parcelable that can also render itself as a JSON string.
 */
package com.talderex.api.model;

import android.os.Parcelable;

public interface BaseModel extends Parcelable {
    String toJson();
}
