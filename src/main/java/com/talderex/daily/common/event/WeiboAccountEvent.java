/*
 * Holds one public event kind for a Weibo account, defaulting to UNKNOWN.
 */
package com.talderex.daily.common.event;

public class WeiboAccountEvent {

    public static enum EVENT_TYPE {
        UNKNOWN, ACCOUNT_BIND_SUCCESS, ACCOUNT_BIND_FAIL, ACCOUNT_UNBIND, ACCOUNT_SESSION_INVALID
    }

    public EVENT_TYPE mEventType = EVENT_TYPE.UNKNOWN;

    /**
     * True only when the kind has been set to something other than null or UNKNOWN.
     */
    public boolean isValid() {
        return mEventType != null && mEventType != EVENT_TYPE.UNKNOWN;
    }
}
