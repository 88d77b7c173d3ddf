package com.talderex.daily.api.model;

import com.talderex.api.ApiHelper;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of a post's comments; total counts all of them.
 */
public class CommentList {

    @Expose
    public List<Comment> comments;
    @Expose
    public int total;

    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }
}
