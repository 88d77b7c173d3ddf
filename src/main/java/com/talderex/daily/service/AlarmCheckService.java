/*
 * Rechecks the app's alarms in the background, throttled by a stored last-check time. check()
 * starts the service for any caller. For each intent, it compares the current time with that
 * stored time and, once TIME_HALF_DAY has passed, records a new time and hands off to
 * OfflineHelper.checkAlarmSet.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.common.Constants;
import com.talderex.daily.controller.OfflineHelper;
import com.talderex.daily.controller.PreferenceController;

public class AlarmCheckService extends BaseIntentService {
	private static final boolean DEBUG = BaseIntentService.DEBUG;
	private static final String TAG = AlarmCheckService.class.getSimpleName();

	public static void check(Context context) {
		final Intent intent = new Intent(context, AlarmCheckService.class);
		context.startService(intent);
	}

	public AlarmCheckService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntentSafe(Intent intent) {
		final PreferenceController pc = getApp().getPreferenceController();
		final long lastCheck = pc.getAlarmsLastCheckTime();
		final long now = System.currentTimeMillis();
		// at most once every 12 hours
		if (now - lastCheck > Constants.TIME_HALF_DAY) {
			// The new time is saved before the check runs, so even if the check throws, the next
			// attempt still waits out the full interval.
			pc.saveAlarmsLastCheckTime();
			OfflineHelper.checkAlarmSet(this);
		}
	}
}
