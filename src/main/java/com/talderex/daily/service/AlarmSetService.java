/*
 * Schedules two wake-up alarms that broadcast a data-cache update request to AlarmReceiver. check
 * starts this service, and the handler limits the work with a last-check time kept in
 * PreferenceController. When enough time has passed it sets alarms for 00:30 and 06:30 of the next
 * day.
 */
package com.talderex.daily.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.receiver.AlarmReceiver;

import jodd.datetime.JDateTime;

/**
 * 设置新的闹钟
 */
public class AlarmSetService extends BaseIntentService {

    private static final String TAG = AlarmSetService.class.getSimpleName();


    /**
     * Distinct request codes keep the two PendingIntents apart; with one code the second
     * getBroadcast would return the first intent and the second set call would replace the first
     * alarm.
     */
    private static final int REQ_DATA_CACHE_UPDATE_FIRST = 1001;
    private static final int REQ_DATA_CACHE_UPDATE_SECOND = 1002;

    public static void check(final Context context) {
        Intent intent = new Intent(context, AlarmSetService.class);
        context.startService(intent);
    }

    public AlarmSetService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntentSafe(Intent intent) {
        doAlarmsCheck(intent);
    }

    private void doAlarmsCheck(Intent intent) {
        PreferenceController pc = getApp().getPreferenceController();
        long lastCheckTime = pc.getAlarmsLastCheckTime();
        long now = System.currentTimeMillis();
        // check at most once every 12 hours
        if (now - lastCheckTime > Constants.TIME_HALF_DAY) {
            // The time is saved before scheduling, so a check that schedules nothing because it
            // runs before 07:00 still blocks further attempts for the next 12 hours.
            pc.saveAlarmsLastCheckTime();

            setDataCacheUpdateAlarms(this, 2);
        }
    }

    private static void setDataCacheUpdateAlarms(final Context context, int flags) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        JDateTime jdt = new JDateTime();
        int hour = jdt.getHour();
        // At 05:00 nothing is set; at 14:00 the alarms go to 00:30 and 06:30 of the following day.
        if (hour < 7) {
            return;
        }
        jdt.addDay(1);
        jdt.setTime(0, 30, 0, 0);
        long firstTime = jdt.getTimeInMillis();
        // Moves from 00:30 to 06:30 on the same next day.
        jdt.addHour(6);
        long secondTime = jdt.getTimeInMillis();
        am.set(AlarmManager.RTC_WAKEUP, firstTime, createDataCacheUpdatePi(context, flags, REQ_DATA_CACHE_UPDATE_FIRST));
        am.set(AlarmManager.RTC_WAKEUP, secondTime, createDataCacheUpdatePi(context, flags, REQ_DATA_CACHE_UPDATE_SECOND));
    }

    private static PendingIntent createDataCacheUpdatePi(final Context context, int flags, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AppIntents.EXTRA_FLAGS, flags);
        intent.setAction("com.talderex.daily.action.ACTION_ALARM_UPDATE_DATA_CACHE");
        // FLAG_UPDATE_CURRENT replaces the flags extra of an existing PendingIntent with this
        // request code rather than keeping the old value.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void setDebugAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        JDateTime now = new JDateTime(System.currentTimeMillis());
        now.addSecond(15);
        am.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), getDebugPendingIntent(context));
    }

    private static PendingIntent getDebugPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.talderex.daily.action.ACTION_ALARM_DEBUG");
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
