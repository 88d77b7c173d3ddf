/*
 * Receives push intents from the Umeng base service, parses the JSON "body" extra into a UMessage,
 * and hands its id and custom payload, with the raw JSON, to NotificationService before reporting
 * the message through UmengPush.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.push.UmengPush;
import com.mcxiaoke.next.utils.LogUtils;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengMessageService extends UmengBaseIntentService {
    private static final String TAG = UmengMessageService.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            String messageJson = intent.getStringExtra("body");
            final UMessage message = new UMessage(new JSONObject(messageJson));
            // Logged only after parsing succeeds, so a body that is not valid JSON never reaches
            // the log.
            LogUtils.v(TAG, "onMessage() raw=" + messageJson);
            NotificationService.start(context, DailyMessage.fromUmeng(message.msg_id, message.custom), messageJson);
            UmengPush.trackMessageClicked(context, message);
        } catch (Exception e) {
            // malformed push payloads are ignored
        }
    }
}
