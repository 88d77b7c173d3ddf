/*
 * Dispatches on the intent's action alone: each known action starts one job, with extras giving
 * its options, and any other action is only logged.
 */
package com.talderex.daily.receiver;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.common.AppIntents;
import com.talderex.daily.controller.OfflineHelper;
import com.talderex.daily.service.DataCacheService;
import com.talderex.daily.service.OnlineConfigService;
import com.talderex.daily.service.PullNotificationService;
import com.mcxiaoke.next.utils.LogUtils;

/**
 * Receives the alarms that the services set (and the actions the online config sends) and starts
 * the work each one names.
 */
public class AlarmReceiver extends BaseWakefulBroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        LogUtils.v(TAG, "onReceive() action=" + action);
        if (AppIntents.ACTION_ALARM_PULL_MESSAGE.equals(action)) {
            // Without the boolean extra the pull service is started with true.
            PullNotificationService.start(context, intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, true));
        } else if (AppIntents.ACTION_ALARM_OFFLINE_CHECK.equals(action)) {
            OfflineHelper.autoCheck(context, false);
        } else if (AppIntents.ACTION_ALARM_ONLINE_CONFIG.equals(action)) {
            OnlineConfigService.update(context);
        } else if ((AppIntents.ACTION_PREFIX + "ACTION_ALARM_UPDATE_DATA_CACHE").equals(action)) {
            // Flags default to 0 when the alarm carries none.
            DataCacheService.update(context, intent.getIntExtra(AppIntents.EXTRA_FLAGS, 0), false);
        }
    }
}
