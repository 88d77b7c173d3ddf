/*
 * Carries one DailyMessage for a push deletion; it has the same shape as PushReceivedEvent, so
 * receivers must tell the two apart by class.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.DailyMessage;

public class PushDeleteEvent {

    private DailyMessage mMessage;

    public PushDeleteEvent(DailyMessage pm) {
        mMessage = pm;
    }

    public DailyMessage getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Logs show the label RemotePostDeleteEvent, not this class's name.
        final StringBuilder sb = new StringBuilder("RemotePostDeleteEvent{");
        sb.append("mMessage=").append(mMessage);
        sb.append('}');
        return sb.toString();
    }
}
