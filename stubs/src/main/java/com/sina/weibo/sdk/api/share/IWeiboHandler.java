package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK interface of this name (not served by any registry). The app
 * only names Response as a parameter type; no reply ever comes from this stand-in.
 */
public interface IWeiboHandler {

    interface Response {
    }
}
