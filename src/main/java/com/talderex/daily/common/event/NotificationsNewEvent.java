/*
 * Carries one boolean saying whether new notifications exist.
 */
package com.talderex.daily.common.event;

public class NotificationsNewEvent implements IEvent {
    private boolean mHasNew;

    public NotificationsNewEvent(boolean value) {
        mHasNew = value;
    }

    public boolean isHasNew() {
        return mHasNew;
    }

    @Override
    public String toString() {
        // Wraps the boolean in single quotes, so it prints as mHasNew='true' or mHasNew='false'.
        return "NotificationsNewEvent{" +
                "mHasNew='" + mHasNew + '\'' +
                '}';
    }
}
