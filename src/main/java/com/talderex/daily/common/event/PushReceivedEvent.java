/*
 * Carries one DailyMessage that arrived by push; it matches PushDeleteEvent in shape, so receivers
 * dispatch on the class.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.DailyMessage;

public class PushReceivedEvent {

    private DailyMessage mMessage;

    public PushReceivedEvent(DailyMessage pm) {
        mMessage = pm;
    }

    public DailyMessage getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // The message part comes from DailyMessage's own toString.
        final StringBuilder sb = new StringBuilder("PushReceivedEvent{");
        sb.append("mMessage=").append(mMessage);
        sb.append('}');
        return sb.toString();
    }
}
