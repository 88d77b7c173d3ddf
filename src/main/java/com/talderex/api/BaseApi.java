/*
 * Base for API calls made through a shared ApiClient; the constructor forces that client's host to
 * API_HOST. user and shuo build URLs with client.url, so they follow the client's host. feedback
 * builds an absolute URL on FEEDBACK_HOST but still sends it through the same client.
 */
package com.talderex.api;

import com.talderex.api.exception.ApiException;
import com.talderex.api.model.User;
import com.mcxiaoke.next.http.NextParams;

import java.io.IOException;

/**
 * 豆瓣API基本实现
 * 用户相关
 *
 */
public class BaseApi {
    protected ApiClient client;

    public BaseApi(final ApiClient client) {
        this.client = client;
        // This changes the shared ApiClient, so any host set earlier is overwritten for every user
        // of that client.
        this.client.setHost(Constants.API_HOST);
    }

    /**
     * 获取用户信息
     *
     * @param uid user id or name
     * @return User Object
     * @throws IOException
     * @throws ApiException
     */
    public User user(final String uid) throws IOException, ApiException {
        // The uid is appended as given, without URL encoding.
        final String path = "/v2/user/" + uid;
        final String json = this.client.get(this.client.url(path));
        final User user = ApiHelper.getGson().fromJson(json, User.class);
        return user;
    }

    public String shuo(final String text, final String recTitle, final String recUrl) throws ApiException, IOException {
        final NextParams params = new NextParams();
        params.form("text", text);
        // Only the text is always sent; rec_title and rec_url are added only when non-null, and
        // the raw body is returned.
        if (recTitle != null) {
            params.form("rec_title", recTitle);
        }
        if (recUrl != null) {
            params.form("rec_url", recUrl);
        }
        final String url = this.client.url("/v2/lifestream/statuses");
        return this.client.post(url, params);
    }

    public String feedback(
            final String text,
            final int feedbackType,
            final String username,
            final String appVersionName,
            final String deviceName) throws IOException, ApiException {
        //网络反馈
        final NextParams params = new NextParams();
        if (username != null) {
            params.form("user", username);
        }
        params.form("title", deviceName);
        params.form("content", text);
        // The type is sent as its decimal string, e.g. 3 becomes "3".
        params.form("qtype", String.valueOf(feedbackType));
        params.form("version", appVersionName);
        // Built from FEEDBACK_HOST instead of client.url, so setHost does not affect where
        // feedback goes.
        final String url = ApiHelper.buildUrl(Constants.FEEDBACK_HOST, "/help/api/questions", true);
        final String json = this.client.post(url, params);
        return json;
    }
}
