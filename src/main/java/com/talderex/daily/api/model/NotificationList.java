package com.talderex.daily.api.model;

import com.talderex.api.ApiHelper;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of notifications: total on the server, count asked for, notifications returned.
 */
public class NotificationList {

    @Expose
    public List<NotificationInfo> notifications;
    @Expose
    public int total;
    @Expose
    public int count;

    /**
     * The number of notifications in this page, 0 when there are none.
     */
    public int dataSize() {
        return notifications == null ? 0 : notifications.size();
    }

    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }
}
