/*
 * Schedules the daily pull-notification alarms with AlarmManager. Time strings are parsed into
 * AlarmConfig entries, and each entry gets the request code from REQ_ARRAY at its position.
 * applyAlarmConfigs sets the alarms and stores the strings in preferences; checkAlarmSet later
 * rebuilds them from preferences, or from the three defaults, and sets or cancels them according
 * to the push and pull-mode flags. Every alarm, daily or retry, is a broadcast to AlarmReceiver
 * with the same action, so only the request code tells alarms apart and lets a later cancel find
 * the one that was set.
 */
package com.talderex.daily.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talderex.daily.MainApp;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.model.AlarmConfig;
import com.talderex.daily.receiver.AlarmReceiver;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.MiscUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jodd.datetime.JDateTime;

public class PullNotificationHelper {
    /**
     * Request codes for the daily slots; parseAlarmConfigs assigns them by index, so at most five
     * times can be scheduled.
     */
    public static final int[] REQ_ARRAY = new int[]{3010, 3020, 3030, 3040, 3050};
    public static final int PULL_TIME_RANGE = 1000 * 60 * 30; // 30 minutes
    private static final boolean DEBUG = false;
    private static final String TAG = PullNotificationHelper.class.getSimpleName();
    private static final int REQ_RETRY = 9000;
    /**
     * Built once when the class loads: each entry is that time of day on the load date, and
     * setAlarm rolls it forward by whole days, so the old date does not matter.
     */
    private static final AlarmConfig[] DEFAULT_ALARM_CONFIGS = new AlarmConfig[]{
            new AlarmConfig(new JDateTime().setTime(8, 0, 0, 0).getTimeInMillis(), REQ_ARRAY[0]), // 8:00
            new AlarmConfig(new JDateTime().setTime(12, 0, 0, 0).getTimeInMillis(), REQ_ARRAY[1]), // 12:00
            new AlarmConfig(new JDateTime().setTime(20, 30, 0, 0).getTimeInMillis(), REQ_ARRAY[2]), // 20:30
    };

    /**
     * Returns true only when a non-empty list parses fully, and then the alarms are set and the
     * strings saved. A null or empty list clears the saved set and returns false; a list that
     * fails to parse changes nothing and returns false.
     */
    public static boolean applyAlarmConfigs(Context context, Collection<String> configs) {
        if (configs != null && !configs.isEmpty()) {
            AlarmConfig[] alarms = parseAlarmConfigs(configs);
            if (alarms != null && alarms.length != 0) {
                setAlarms(context, alarms);
                saveCurrentConfigs(context, configs);
                return true;
            }
        } else {
            saveCurrentConfigs(context, null);
        }
        return false;
    }

    /**
     * Pairs each string, in the collection's iteration order, with REQ_ARRAY at the same index.
     * One bad string, or a sixth entry that indexes past REQ_ARRAY, throws, and the whole set is
     * rejected as null rather than partly used.
     */
    private static AlarmConfig[] parseAlarmConfigs(Collection<String> configs) {
        if (configs != null && !configs.isEmpty()) {
            List<String> list = new ArrayList<String>(configs);
            try {
                AlarmConfig[] alarms = new AlarmConfig[configs.size()];
                for (int i = 0; i < alarms.length; i++) {
                    Date d = DateUtils.parseDate(list.get(i));
                    AlarmConfig ac = new AlarmConfig(d.getTime(), REQ_ARRAY[i]);
                    alarms[i] = ac;
                }
                return alarms;
            } catch (Exception e) {
                // invalid config, fall through to null
            }
        }
        return null;
    }

    /**
     * Both the push flag and the pull-mode flag must be on for the alarms to be set; otherwise the
     * currently configured slots are cancelled.
     */
    public static void checkAlarmSet(Context context) {
        PreferenceController pc = MainApp.get(context).getPreferenceController();
        boolean active = pc.isPushEnabled();
        boolean pullEnabled = pc.isEnablePullMode();
        if (active && pullEnabled) {
            setCurrentAlarms(context);
        } else {
            cancelCurrentAlarms(context);
        }
    }

    private static void saveCurrentConfigs(Context context, Collection<String> configs) {
        PreferenceController pc = MainApp.get().getPreferenceController();
        if (configs != null && !configs.isEmpty()) {
            // The TreeSet sorts the strings, so when they are read back and parsed, request codes
            // follow the sorted order, not the order the caller passed.
            Set<String> set = new TreeSet<String>(configs);
            pc.savePullNotificationAlarms(set);
        } else {
            pc.removePullNotificationAlarms();
        }

    }

    /**
     * Falls back to the defaults when nothing is saved or the saved set no longer parses, so set
     * and cancel always act on a non-empty list.
     */
    private static AlarmConfig[] getCurrentConfigs(Context context) {
        PreferenceController pc = MainApp.get().getPreferenceController();
        Set<String> set = pc.getPullNotificationAlarms();
        AlarmConfig[] alarms = null;
        if (set != null && !set.isEmpty()) {
            alarms = parseAlarmConfigs(set);
        }
        if (alarms == null) {
            alarms = DEFAULT_ALARM_CONFIGS;
        }
        return alarms;
    }

    private static void setCurrentAlarms(Context context) {
        AlarmConfig[] alarms = getCurrentConfigs(context);
        setAlarms(context, alarms);
    }

    private static void cancelCurrentAlarms(Context context) {
        AlarmConfig[] alarms = getCurrentConfigs(context);
        cancelAlarms(context, alarms);
    }

    /**
     * The defaults hold the first three request codes. Cancelling every slot first keeps any slot
     * from still firing when the new list is shorter.
     */
    public static void setAlarms(Context context, AlarmConfig[] alarms) {
        if (alarms == null || alarms.length == 0) {
            return;
        }
        // remove all slot alarms before set
        for (int req : REQ_ARRAY) {
            cancelAlarm(context, req);
        }
        for (AlarmConfig cfg : alarms) {
            setAlarm(context, cfg.triggerAt, cfg.requestCode);
        }
    }

    /**
     * Cancels only the request codes in the given list, unlike setAlarms, which clears all five
     * slots first.
     */
    public static void cancelAlarms(Context context, AlarmConfig[] alarms) {
        if (alarms == null || alarms.length == 0) {
            return;
        }
        for (AlarmConfig cfg : alarms) {
            cancelAlarm(context, cfg.requestCode);
        }
    }

    /**
     * Builds an equal PendingIntent (same target, action and request code) so AlarmManager matches
     * and removes the alarm set earlier; the boolean extra plays no part in that match.
     */
    private static void cancelAlarm(Context context, int requestCode) {
        PendingIntent pi = getPendingIntent(context, true, requestCode);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    private static void setAlarm(Context context, long triggerAt, int requestCode) {
        long now = System.currentTimeMillis();
        // A time already past moves on by whole days until it is ahead. For example, 8:00 seen at
        // 9:15 first fires tomorrow at 8:00 plus the offset.
        while (triggerAt < now) {
            triggerAt = triggerAt + Constants.TIME_DAY;
        }
        long offset = MiscUtils.getDeviceRandom(PULL_TIME_RANGE); // 消息推送不想每个人打过来的时间都正好点上 设备相关随机化30分钟
        triggerAt = triggerAt + offset;

        PendingIntent pi = getPendingIntent(context, true, requestCode);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 每天定时下一次
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt,
                AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * One-shot alarm 30 minutes from now under its own request code, so it never replaces a daily
     * slot, and a second call before it fires moves the single pending retry. It carries false in
     * EXTRA_BOOLEAN where the daily slots carry true.
     */
    public static void setRetryAlarm(Context context) {
        long triggerAt = System.currentTimeMillis() + PULL_TIME_RANGE;
        PendingIntent pi = getPendingIntent(context, false, REQ_RETRY);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
    }

    /**
     * FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same request code and only
     * refreshes its extras, keeping one alarm per code.
     */
    private static PendingIntent getPendingIntent(Context context, boolean
            requestPullJson, int requestCode) {
        Intent i = new Intent(context, AlarmReceiver.class);
        i.setAction(AppIntents.ACTION_ALARM_PULL_MESSAGE);
        i.putExtra(AppIntents.EXTRA_BOOLEAN, requestPullJson);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

}
