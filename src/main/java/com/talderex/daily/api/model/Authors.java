package com.talderex.daily.api.model;

import com.talderex.api.ApiHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of authors: author lists fill authors, the user search fills users.
 */
public class Authors {

    @Expose
    public List<DailyAuthor> authors;
    @Expose
    public List<DailyAuthor> users;
    @Expose
    public int total;
    @Expose
    @SerializedName("last_update_time")
    public String lastUpdateTime;

    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }
}
