package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK exception of this name (not served by any registry).
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
