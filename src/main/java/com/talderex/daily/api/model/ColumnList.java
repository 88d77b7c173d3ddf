package com.talderex.daily.api.model;

import com.talderex.api.ApiHelper;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * All columns; kept on disk as its JSON.
 */
public class ColumnList {

    @Expose
    public List<Column> columns;

    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }
}
