/*
 * Runs one pull of the push message under a wake lock. start wraps the request in a wakeful
 * service start. The handler fetches the message, tags it with the pull provider, hands it to
 * NotificationService and then releases the wake lock.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.util.StatUtils;

public class PullNotificationService extends BaseIntentService {
    private static final boolean DEBUG = false;

    private static final String TAG = PullNotificationService.class.getSimpleName();

    public static void start(Context context, boolean doJson) {
        Intent service = new Intent(context, PullNotificationService.class);
        service.putExtra(AppIntents.EXTRA_BOOLEAN, doJson);
        WakefulBroadcastReceiver.startWakefulService(context, service);
    }

    public PullNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntentSafe(Intent intent) {
        // True marks a pull that may schedule one retry 30 minutes later if nothing arrives; with
        // false this handler never reschedules.
        boolean doJson = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
        DataController dc = getApp().getDataController();
        DailyMessage pm = null;
        StatUtils.onEvent(this, StatUtils.EVENT_PULL_MESSAGE);
        try {
            // A thrown error leaves pm null, so a failure and an empty reply take the same path.
            pm = dc.getPushMessage();
        } catch (Exception e) {
            // a failed pull is handled below by scheduling a retry
        }
        if (pm != null) {
            pm.provider = DailyMessage.PROVIDER_DOUBAN_PULL;
            NotificationService.start(this, pm, null);
        } else {
            if (doJson) {
                PullNotificationHelper.setRetryAlarm(this);
            }
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

}
