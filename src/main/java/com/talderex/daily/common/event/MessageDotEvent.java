/*
 * Immutable event that carries one flag, whether a message indicator dot should be shown, set once
 * in the constructor.
 */
package com.talderex.daily.common.event;

public class MessageDotEvent implements IEvent {
    private boolean mShowDot;

    public MessageDotEvent(boolean showDot) {
        mShowDot = showDot;
    }

    public boolean isShowDot() {
        return mShowDot;
    }

    public String toString() {
        return "MessageDotEvent{" +
                "mShowDot='" + mShowDot + '\'' +
                '}';
    }
}
