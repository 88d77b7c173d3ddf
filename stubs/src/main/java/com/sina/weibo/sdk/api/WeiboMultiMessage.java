package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK class of this name (not served by any registry): only the
 * member this app uses.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
}
