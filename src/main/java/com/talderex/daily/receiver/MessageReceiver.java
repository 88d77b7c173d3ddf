package com.talderex.daily.receiver;

import android.content.Context;
import android.os.Bundle;

import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.service.NotificationService;
import com.talderex.push.model.PushMessage;
import com.talderex.push.receiver.BaseMessageReceiver;
import com.mcxiaoke.next.utils.LogUtils;

/**
 * Receives the app's own push (MESSAGE_RECEIVE from PushService). DoubanPush switches that push on
 * and off by enabling and disabling this component.
 */
public class MessageReceiver extends BaseMessageReceiver {
    private static final String TAG = MessageReceiver.class.getSimpleName();

    /**
     * The message goes to NotificationService as it is, null included (an unreadable payload), which
     * counts it as invalid; that service shows posts and clears caches by the message's type.
     */
    @Override
    protected void onMessageReceived(Context context, PushMessage message, Bundle extras) {
        DailyMessage pm = DailyMessage.fromDoubanPush(message);
        LogUtils.v(TAG, "onMessageReceived() message=" + pm);
        NotificationService.start(context, pm, getMessageRaw());
    }
}
