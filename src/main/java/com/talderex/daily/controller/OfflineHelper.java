/*
 * Schedules and evaluates the automatic offline check and builds its notifications. setAlarm
 * registers two daily broadcasts to AlarmReceiver, based at 4:00 and 15:30, each shifted by an
 * offset from MiscUtils.getDeviceRandom. autoCheck applies the Wi-Fi, preference, inactivity, hour
 * and interval rules before asking OfflineController to start an alarm run. Notifications use two
 * fixed ids, one for the ongoing progress notice and one for the dismissible result, so each post
 * replaces the previous one of its kind.
 */
package com.talderex.daily.controller;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.app.WelcomeActivity;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.receiver.AlarmReceiver;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import java.util.Random;

import jodd.datetime.JDateTime;

public final class OfflineHelper {
    private static final String TAG = OfflineHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Range passed to getDeviceRandom for the alarm offset: 3*60*60*1000 = 10,800,000 ms, three
     * hours.
     */
    public static final int OFFLINE_TIME_RANGE = 3 * 60 * 60 * 1000;
    /**
     * Minimum gap that autoCheck requires since the last check: 21,600,000 ms.
     */
    public static final long OFFLINE_INTERVAL = 6 * 60 * 60 * 1000; // 6 hours
    public static final long OFFLINE_ERROR_ALARM = 10 * 60 * 1000; // 10 minutes

    /**
     * Distinct request codes keep the two alarm PendingIntents apart even though their intents are
     * equal; cancelAlarm rebuilds both with the same codes.
     */
    public static final int REQ_OFFLINE_CHECK_FIRST = 1001;
    public static final int REQ_OFFLINE_CHECK_SECOND = 1002;
    public static final int REQ_OFFLINE_LAUNCH_APP = 2001;

    private static final Random RANDOM = new Random();

    /**
     * The ids are fixed once when the class loads, so later cancel calls target the same
     * notifications posted earlier in the process.
     */
    private static final int mProgressId = DataHolder.getAutoId();
    private static final int mResultId = DataHolder.getAutoId();

    public static int getProgressId() {
        return mProgressId;
    }

    public static int getResultId() {
        return mResultId;
    }

    /**
     * Does nothing off Wi-Fi. With the auto option off, or the app unopened for over three days,
     * it also cancels both alarms, so no further alarm checks come until they are set again.
     * Inside the allowed hours, ignorePeriod skips the interval test.
     */
    public static void autoCheck(final Context context, final boolean ignorePeriod) {
        if (!NetworkUtils.isWifi(context)) {
            return;
        }
        final PreferenceController pc = MainApp.get().getPreferenceController();
        boolean auto = pc.isOfflineAutoOnWifi();
        if (!auto) {
            cancelAlarm(context);
            return;
        }
        // A non-positive value skips the inactivity test. Three days is 259,200,000 ms.
        final long lastOpened = MainApp.get().getPreferenceController().getAppLastOpened();
        // app not opened for more than 3 days
        if (lastOpened > 0 && System.currentTimeMillis() - lastOpened > 3 * 24 * 60 * 60 * 1000L) {
            cancelAlarm(context);
            return;
        }

        final JDateTime dt = new JDateTime();
        int hour = dt.getHour();
        // Hours 4 through 22 qualify, so a check at 22:59 can start a run but one at 23:10 or
        // 03:50 cannot.
        if (hour >= 4 && hour <= (24 - 2)) {
            if (!ignorePeriod) {
                // check last update time
                long last = pc.getOfflineLastCheckTime();
                long now = System.currentTimeMillis();
                // Example: with the last check at 08:00 and now 13:00 the gap is 5 hours, below 6,
                // so no run starts; from 14:00 on it does.
                if (now - last < OFFLINE_INTERVAL) {
                    return;
                }
            }
            // startByAlarm returns false with no effect if a run is already active.
            MainApp.get().getOfflineController().startByAlarm();
        }
    }

    /**
     * check and set offline auto check alarm, only once per state machine lifetime
     */
    public static void checkAlarmSet(final Context context) {
        // The flag is set before scheduling, so later calls do nothing for the StateMachine's
        // lifetime even if the option changes; the two-argument form applies a change directly.
        final StateMachine sm = StateMachine.getInstance();
        boolean set = sm.isOfflineAlarmSet();
        if (!set) {
            sm.setOfflineAlarmSet(true);
            final PreferenceController pc = MainApp.get().getPreferenceController();
            final boolean wifiOnly = pc.isOfflineAutoOnWifi();
            checkAlarmSet(context, wifiOnly);
        }
    }

    /**
     * set or cancel offline auto check alarm
     *
     * @param enabled 后台自动下载是否启用
     */
    public static void checkAlarmSet(final Context context, final boolean enabled) {
        if (enabled) {
            setAlarm(context);
        } else {
            cancelAlarm(context);
        }
    }

    /**
     * Cancelling matches alarms by an equal PendingIntent, so these are built exactly as the
     * setters build them.
     */
    private static void cancelAlarm(final Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(context, REQ_OFFLINE_CHECK_FIRST));
        am.cancel(getPendingIntent(context, REQ_OFFLINE_CHECK_SECOND));
    }

    /**
     * set alarm for offline auto check
     */
    private static void setAlarm(final Context context) {
        setFirstAlarm(context);
        setSecondAlarm(context);
    }

    /**
     * Targets 4:00 today, or tomorrow if that time has passed: at 09:00 the base is 4:00 tomorrow,
     * then the device offset is added. The alarm repeats daily through the inexact API, so the
     * system may shift its delivery.
     */
    private static void setFirstAlarm(final Context context) {
        JDateTime now = new JDateTime();
        JDateTime dt = new JDateTime();
        dt.setTime(4, 0, 0, 0);  // hour = 4am
        if (dt.getTimeInMillis() < now.getTimeInMillis()) {
            dt.addDay(1); // set time to tomorrow
        }
        long dappy = MiscUtils.getDeviceRandom(OFFLINE_TIME_RANGE);
        long initMillis = dt.getTimeInMillis() + dappy;
        PendingIntent pi = getPendingIntent(context, REQ_OFFLINE_CHECK_FIRST);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, initMillis, AlarmManager.INTERVAL_DAY, pi);
    }

    private static void setSecondAlarm(final Context context) {
        JDateTime now = new JDateTime();
        JDateTime dt = new JDateTime();
        // Same scheme with a 15:30 base, so at 16:00 the base moves to 15:30 tomorrow; this alarm
        // repeats daily through setRepeating.
        dt.setTime(15, 30, 0, 0);  // 15:30
        if (dt.getTimeInMillis() < now.getTimeInMillis()) {
            dt.addDay(1); // set time to tomorrow
        }
        long dappy = MiscUtils.getDeviceRandom(OFFLINE_TIME_RANGE);
        long initMillis = dt.getTimeInMillis() + dappy;
        PendingIntent pi = getPendingIntent(context, REQ_OFFLINE_CHECK_SECOND);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, initMillis, AlarmManager.INTERVAL_DAY, pi);
    }

    private static PendingIntent getPendingIntent(final Context context, final int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AppIntents.ACTION_ALARM_OFFLINE_CHECK);
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for this request code and updates it
        // instead of creating another.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Gives the progress notification a content intent that names no component or action.
     */
    private static PendingIntent getEmptyPendingIntent(Context context) {
        Intent intent = new Intent();
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Opens WelcomeActivity. FLAG_ACTIVITY_NEW_TASK is set because the start comes from a
     * notification rather than from an activity.
     */
    private static PendingIntent getLaunchAppIntent(final Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, REQ_OFFLINE_LAUNCH_APP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shared base for the start and progress posts. It is ongoing and not auto-cancelled, so it
     * stays during a run, and it alerts only once, so repeated posts under the same id update
     * silently.
     */
    private static NotificationCompat.Builder createBuilder(final Context context) {
        final String title = context.getString(R.string.offline_notify_progress_title);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_stat_notify);
        builder.setContentIntent(getEmptyPendingIntent(context));
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);
        return builder;
    }

    public static void cancelProgressNotification(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(getProgressId());
    }

    public static void cancelResultNotification(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(getResultId());
    }

    public static void showStartNotification(final Context context) {
        // Shows a determinate bar at 0 of 100 before the real totals arrive.
        final NotificationCompat.Builder builder = createBuilder(context);
        String text = context.getString(R.string.offline_notify_progress_list_text);
        builder.setContentText(text);
        builder.setProgress(100, 0, false);
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both posts use the progress id, so the second replaces the first in place.
        nm.notify(getProgressId(), builder.build());
        // post again with the launcher icon
        builder.setSmallIcon(R.drawable.ic_launcher);
        nm.notify(getProgressId(), builder.build());
    }

    /**
     * The bar uses totalCount as max and currentCount as progress, so 30 of 120 draws a
     * quarter-filled bar.
     */
    public static void showProgressNotification(final Context context,
                                                final OfflineController.DownloadStatus status) {
        final NotificationCompat.Builder builder = createBuilder(context);
        String text = context.getString(R.string.offline_notify_progress_image_text);
        final int max = status.totalCount;
        final int progress = status.currentCount;
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentText(text);
        builder.setProgress(max, progress, false);
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(getProgressId(), builder.build());
    }

    /**
     * Uses its own id, so cancelling the progress notification leaves this one in place. It is not
     * ongoing and cancels itself when tapped, which opens the app.
     */
    public static void showResultNotification(final Context context,
                                              final OfflineController.DownloadStatus status) {
        final int total = status.itemCount;
        final float traffic = status.trafficRx * 1.0f / (1024 * 1024);
        boolean success = status.success;
        final String title = context.getString(success ? R.string.offline_notify_result_success_title
                : R.string.offline_notify_result_failure_title);
        final String text = context.getString(success ? R.string.offline_notify_result_success_text
                : R.string.offline_notify_result_failure_text);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_stat_notify);
        builder.setContentIntent(getLaunchAppIntent(context));
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(getResultId(), builder.build());
        // post again with the launcher icon
        builder.setSmallIcon(R.drawable.ic_launcher);
        nm.notify(getResultId(), builder.build());
    }

}
