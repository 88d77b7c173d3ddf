/*
 * Fetches a remote configuration and applies it. checkAlarmSet schedules a daily wake-up alarm
 * that broadcasts to AlarmReceiver. update starts this service under a wake lock, and
 * onHandleIntentSafe runs updateOnlineConfig before releasing that lock. A fetch happens at most
 * once per six hours, and its result is applied only when its version is higher than the last one
 * saved. The dialog, push, intent, style and pull-alarm entries each go to their own handler, and
 * the keys that remain are passed to PreferenceController.
 */
package com.talderex.daily.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talderex.daily.api.model.OnlineConfig;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.OnlineDialogEvent;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.receiver.AlarmReceiver;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import jodd.datetime.JDateTime;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfigService extends BaseIntentService {
    private static final boolean DEBUG = false;
    private static final String TAG = OnlineConfigService.class.getSimpleName();

    /**
     * 30 * 60 * 1000 = 1,800,000 ms. It is passed as the range to MiscUtils.getDeviceRandom, whose
     * result is added to the first alarm time.
     */
    public static final int ONLINE_CONFIG_TIME_RANGE = 30 * 60 * 1000; // 30min
    /**
     * A fixed request code, so every call to getPendingIntent yields the same PendingIntent
     * identity.
     */
    private static final int REQ_UPDATE = 1001;

    public static void checkAlarmSet(Context context) {
        // Targets 11:00 today, or tomorrow if that time has passed: at 14:30, the first run is
        // 11:00 the next day plus the device offset. Setting the alarm again with the same
        // PendingIntent replaces the earlier alarm rather than adding a second one.
        JDateTime dt = new JDateTime().setTime(11, 0, 0, 0);
        if (dt.getTimeInMillis() < System.currentTimeMillis()) {
            dt.addDay(1);
        }
        long firstRun = dt.getTimeInMillis() + MiscUtils.getDeviceRandom(ONLINE_CONFIG_TIME_RANGE);
        final PendingIntent pi = getPendingIntent(context);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                firstRun, AlarmManager.INTERVAL_DAY, pi);
    }

    private static PendingIntent getPendingIntent(Context context) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AppIntents.ACTION_ALARM_ONLINE_CONFIG);
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent and updates its extras, so repeated
        // scheduling targets the same alarm.
        return PendingIntent.getBroadcast(context, REQ_UPDATE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void update(Context context) {
        final Intent intent = new Intent(context, OnlineConfigService.class);
        // The wake lock taken here is held until onHandleIntentSafe calls completeWakefulIntent
        // with the same Intent.
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    public OnlineConfigService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntentSafe(Intent intent) {
        updateOnlineConfig();
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void updateOnlineConfig() {
        final PreferenceController pc = getApp().getPreferenceController();
        long now = System.currentTimeMillis();
        long lastUpdate = pc.getOnlineConfigLastUpdate();
        // 6小时内只更新一次
        if (now - lastUpdate < 6 * 60 * 60 * 1000) {
            if (DEBUG) {
                LogUtils.d(TAG, "updateOnlineConfig() interval too short, ignore.");
            }
            return;
        }
        // The time is saved before fetching, so a failed or empty fetch still blocks another
        // attempt for six hours (6 * 60 * 60 * 1000 = 21,600,000 ms).
        pc.saveOnlineConfigLastUpdate();
        StatUtils.onPullOnlineConfigEvent(this);
        final int lastVersion = pc.getOnlineConfigLastVersion();
        final DataController dc = getApp().getDataController();
        OnlineConfig config = null;
        try {
            // Any fetch error leaves config null and ends the update quietly.
            config = dc.getOnlineConfig();
        } catch (Exception e) {
        }
        LogUtils.d(TAG, "updateOnlineConfig() lastVersion:" + lastVersion);
        LogUtils.d(TAG, "updateOnlineConfig() config:" + config);
        if (config == null) {
            return;
        }
        final int version = config.getVersion();
        if (version <= lastVersion) {
            return; // 配置没有变更
        }
        StatUtils.onUpdateOnlineConfigEvent(this, version);
        // The version is saved before applying, so a config that fails partway is not applied
        // again until the server version rises.
        pc.saveOnlineConfigLastVersion(version);
        applyOnlineConfig(config);
    }

    private void applyOnlineConfig(final OnlineConfig config) {
        if (DEBUG) {
            LogUtils.v(TAG, "applyOnlineConfig()");
        }
        // Every handler except the last reads its key through removeValue. applyPreferences runs
        // last and passes each key that config.keys() still yields to PreferenceController.
        applyUmengPushConfig(config);
        applyDialogConfig(config);
        applyIntentsConfig(config);
        applyRemoteCSSConfig(config);
        applyPullAlarmsConfig(config);
        applyPreferences(config);
    }

    private void applyDialogConfig(final OnlineConfig config) {
        if (DEBUG) {
            LogUtils.v(TAG, "applyDialogConfig()");
        }
        Object obj = config.removeValue(OnlineConfig.CONFIG_KEY_ALERT_DIALOG);
        if (obj == null) {
            return;
        }
        try {
            // Expects a JSON object. title is required, since getString throws if it is missing,
            // while text and button fall back to empty strings through optString. A non-object
            // value or a missing title is caught and ignored, and an empty title posts no event.
            final JSONObject json = (JSONObject) obj;
            final String title = json.getString("title");
            final String text = json.optString("text");
            final String button = json.optString("button");
            if (DEBUG) {
                LogUtils.d(TAG, "applyDialogConfig() title=" + title
                        + " text=" + text + " button=" + button);
            }
            if (StringUtils.isNotEmpty(title)) {
                postEvent(new OnlineDialogEvent(title, text, button));
            }
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.e(TAG, "applyDialogConfig() error=" + e);
            }
        }
    }

    private void applyUmengPushConfig(final OnlineConfig config) {
        if (DEBUG) {
            LogUtils.v(TAG, "applyUmengPushConfig()");
        }
        final Object obj = config.removeValue("umeng_push");
        // Only a Boolean value is saved; a string such as "true" or any other type is ignored.
        if (obj instanceof Boolean) {
            final Boolean enable = (Boolean) obj;
            final PreferenceController pc = getApp().getPreferenceController();
            pc.saveUmengPushEnabled(enable.booleanValue());
            if (DEBUG) LogUtils.d(TAG, "applyUmengPushConfig() value=" + enable);
        }
    }

    private void applyIntentsConfig(final OnlineConfig config) {
        if (DEBUG) {
            LogUtils.v(TAG, "applyIntentsConfig()");
        }
        // The value should be a JSON array of action strings. Each distinct non-empty action is
        // broadcast once to AlarmReceiver.
        Object obj = config.removeValue("intent_actions");
        if (obj != null) {
            final Set<String> actions = extractStringSet(obj);
            if (DEBUG) {
                LogUtils.w(TAG, "applyIntentsConfig() got intents=" + actions);
            }
            notifyAlarmReceiver(actions);
        }
    }

    private void applyRemoteCSSConfig(final OnlineConfig config) {
        if (DEBUG) {
            LogUtils.v(TAG, "applyRemoteCSSConfig()");
        }
        Object obj = config.removeValue("remote_css");
        if (obj != null) {
            // Expects a numeric string. "12" asks RemoteCSSService for version 12, ignoring its
            // cache. An unparsable string, a non-string value or a number of 0 or less falls back
            // to the latest version.
            int version = 0;
            try {
                version = Integer.parseInt((String) obj);
            } catch (Exception e) {
            }
            if (DEBUG) {
                LogUtils.d(TAG, "applyRemoteCSSConfig() version=" + version);
            }
            if (version > 0) {
                RemoteCSSService.updateVersionIgnoreCache(this, version);
            } else {
                RemoteCSSService.updateLatest(this);
            }
        }
    }

    private void applyPullAlarmsConfig(final OnlineConfig config) {
        if (DEBUG) {
            LogUtils.v(TAG, "applyPullAlarmsConfig()");
        }
        Object obj = config.removeValue("pull_alarms");
        if (obj != null) {
            // The JSON array becomes a sorted set of strings for PullNotificationHelper. A
            // non-array value yields an empty set, which is still passed on.
            final Set<String> sets = extractStringSet(obj);
            PullNotificationHelper.applyAlarmConfigs(this, sets);
        }
    }

    private void applyPreferences(final OnlineConfig config) {
        if (DEBUG) {
            LogUtils.v(TAG, "applyPreferences()");
        }
        PreferenceController pc = getApp().getPreferenceController();
        // Values are passed as stored in the config, and PreferenceController.applyValue decides
        // how each key is interpreted.
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = config.getValue(key);
            pc.applyValue(key, value);
        }
    }

    private boolean notifyAlarmReceiver(final Set<String> actions) {
        // Returns true when at least one action was sent. Broadcasts go out in the sorted order of
        // the set.
        boolean flag = false;
        if (actions != null && !actions.isEmpty()) {
            Iterator<String> it = actions.iterator();
            String action = null;
            while (it.hasNext()) {
                action = it.next();
                sendAlarmBroadcast(this, action);
            }
            flag = true;
        }
        if (DEBUG) {
            LogUtils.w(TAG, "notifyAlarmReceiver() flag=" + flag + " actions=" + actions);
        }
        return flag;
    }


    private static void sendAlarmBroadcast(final Context context, final String action) {
        // An explicit Intent to AlarmReceiver, so the action only reaches that receiver.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        context.sendBroadcast(intent);
        return;
    }

    private static Set<String> extractStringSet(final Object obj) {
        // A TreeSet sorts the strings and drops duplicates: ["b","a","b",""] becomes {a, b}. A
        // value that is not a JSONArray fails the cast, is caught, and yields the empty set.
        final Set<String> set = new TreeSet<String>();
        try {
            final JSONArray array = (JSONArray) obj;
            if (array == null || array.length() <= 0) {
                return set;
            }
            final int size = array.length();
            String s = null;
            for (int i = 0; i < size; i++) {
                s = array.optString(i);
                if (StringUtils.isNotEmpty(s)) {
                    set.add(s);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return set;
    }


}
