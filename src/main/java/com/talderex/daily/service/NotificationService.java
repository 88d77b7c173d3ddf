/*
 * Handles incoming push messages on a background intent service that start launches with a wake
 * lock. Each message is first checked against the ids already seen today. These ids are stored in
 * AppDataStore under today's date and read back by splitting on commas, and a repeated id stops
 * processing. New messages are routed by type: they mark data stale, clear caches, set the
 * notification badge or show a system notification. After routing, a PushReceivedEvent is posted.
 * The static show methods build auto-cancelling notifications whose taps open WelcomeActivity,
 * with the message attached for posts.
 */
package com.talderex.daily.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.app.WelcomeActivity;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.NotificationsNewEvent;
import com.talderex.daily.common.event.PushDeleteEvent;
import com.talderex.daily.common.event.PushReceivedEvent;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import jodd.datetime.JDateTime;

public class NotificationService extends BaseIntentService {

  private static final String TAG = NotificationService.class.getSimpleName();

  /**
   * startWakefulService holds a wake lock while the service starts. The parcelable message and the
   * raw string travel as extras.
   */
  public static void start(Context context, DailyMessage pm, String data) {
    Intent i = new Intent(context, NotificationService.class);
    i.putExtra(AppIntents.EXTRA_DATA, pm);
    i.putExtra(AppIntents.EXTRA_MESSAGE, data);
    WakefulBroadcastReceiver.startWakefulService(context, i);
  }

  public NotificationService() {
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Returns null, not an empty set, for null or empty input. The TreeSet drops repeats and sorts
   * as strings, so "12,3,12" gives [12, 3].
   */
  private static Set<String> stringToSet(String data) {
    Set<String> stringSet = null;
    if (!StringUtils.isEmpty(data)) {
      String[] array = data.split(",");
      if (array != null && array.length != 0) {
        stringSet = new TreeSet<String>();
        Collections.addAll(stringSet, array);
      }
    }
    return stringSet;
  }

  private static String arrayToString(Collection<String> stringSet) {
    return StringUtils.toString(stringSet);
  }

  /**
   * A null or empty collection writes nothing, so any existing value for that date stays.
   */
  private void savePushMessagesIds(String date, Collection<String> ids) {
    if (ids == null || ids.isEmpty()) {
      return;
    }
    String value = arrayToString(ids);
    if (StringUtils.isNotEmpty(value)) {
      AppDataStore appDataStore = getApp().getAppDataStore();
      appDataStore.putValue(date, value);
    }
  }

  private Set<String> loadPushMessageIds(String date) {
    AppDataStore appDataStore = getApp().getAppDataStore();
    String value = appDataStore.getValue(date);
    return stringToSet(value);
  }

  /**
   * day starts at yesterday and is moved back again before each use. The seven keys removed are
   * therefore the dates two to eight days ago, and today's and yesterday's lists are kept.
   */
  private void deleteOldPushMessagesIds() {
    JDateTime day = new JDateTime().subDay(1);
    Set<String> dateSet = new HashSet<String>();
    for (int i = 0; i < 7; i++) {
      String date = DateUtils.getPrestoDate(day.subDay(1));
      dateSet.add(date);
    }
    AppDataStore appDataStore = getApp().getAppDataStore();
    appDataStore.deleteValues(dateSet);
  }

  /**
   * Ids below 1 are never recorded and never count as duplicates. Any other id is added to today's
   * list and saved even when already present, and older lists are pruned on every call. Only
   * today's list is checked, so an id last seen yesterday counts as new.
   */
  private boolean checkDuplicate(int newId) {
    String date = DateUtils.getPrestoDate(new JDateTime());
    String pid = String.valueOf(newId);
    if (newId < 1) {
      return false;
    }
    Set<String> ids = loadPushMessageIds(date);
    if (ids == null) {
      ids = new HashSet<String>();
    }
    boolean duplicate = false;
    for (String id : ids) {
      if (id.equals(pid)) {
        duplicate = true;
        break;
      }
    }
    ids.add(pid);
    savePushMessagesIds(date, ids);
    deleteOldPushMessagesIds();
    return duplicate;
  }

  @Override
  protected void onHandleIntentSafe(Intent intent) {
    String data = intent.getStringExtra(AppIntents.EXTRA_MESSAGE);
    DailyMessage pm = intent.getParcelableExtra(AppIntents.EXTRA_DATA);
    // A message that does not arrive as a parcelable is counted as invalid and dropped before the
    // duplicate check.
    if (pm == null) {
      StatUtils.onEvent(this, StatUtils.EVENT_INVALID_PUSH);
      return;
    } else {
      StatUtils.onEvent(this, StatUtils.EVENT_TEST_PUSH);
    }
    // For normal messages, the raw count is taken before the duplicate check and the distinct
    // count after it.
    if (pm.isNormal()) {
      StatUtils.onPushReceivedRaw(this, pm.provider);
    }

    boolean isDuplicate = checkDuplicate(pm.id);
    if (isDuplicate) {
      return;
    }

    if (pm.isNormal()) {
      StatUtils.onPushReceivedDistinct(this, pm.provider);
    }

    // Debug and unknown types are both counted as invalid. Their raw text is shown only in test
    // mode.
    switch (pm.type) {
      case DailyMessage.TYPE_POST:
        handlePostMessage(pm);
        break;
      case DailyMessage.TYPE_DELETE:
        handleDeleteMessage(pm);
        break;
      case DailyMessage.TYPE_INFO:
        handleInfoMessage(pm);
        break;
      case DailyMessage.TYPE_CLEAR:
        handleClearMessage(pm);
        break;
      case DailyMessage.TYPE_COMMENT_REPLY:
      case DailyMessage.TYPE_COMMENT_VOTE:
        handleNotificationMessage(pm);
        break;
      case DailyMessage.TYPE_DEBUG:
        StatUtils.onEvent(this, StatUtils.EVENT_INVALID_PUSH);
        if (getApp().isTestMode()) {
          handleDebugMessage(pm);
        }
        break;
      default:
        StatUtils.onEvent(this, StatUtils.EVENT_INVALID_PUSH);
        if (getApp().isTestMode()) {
          handleDebugMessage(pm);
        }
        break;
    }

    // Posted for every message that passes the duplicate check, whatever its type.
    postEvent(new PushReceivedEvent(pm));
  }

  private void handlePostMessage(DailyMessage pm) {
    // Id 0 is dropped here, although checkDuplicate lets it through. Current data is marked
    // expired whether or not a notification follows. The post is fetched and shown only when push
    // is enabled and the home screen is not visible.
    if (pm.id == 0) return;
    StatUtils.onPushPostReceivedEvent(this, pm.id);
    StateMachine.getInstance().setCurrentDataExpired(true);

    PreferenceController preferenceController = getApp().getPreferenceController();
    boolean pushEnabled = preferenceController.isPushEnabled();
    boolean homeVisible = StateMachine.getInstance().isHomeVisible();

    if (pushEnabled && !homeVisible) {
      doCachePost(pm.id);
      showPostNotification(this, pm);
    }
  }

  /**
   * Puts the full post into the cache controller. Any error leaves nothing cached and is ignored,
   * and the caller still shows the notification.
   */
  private void doCachePost(int id) {
    DataController dataController = getApp().getDataController();
    try {
      Post post = dataController.getPostFull(id);
      if (post != null) {
        CacheController cacheController = getApp().getCacheController();
        cacheController.putPost(post);
      }
    } catch (Throwable e) {

    }
  }

  /**
   * The message text must parse as a date; otherwise only the statistic is recorded. When it
   * parses, the whole cache controller is cleared, and that day's stream and the liked stream are
   * removed from the store.
   */
  private void handleDeleteMessage(DailyMessage pm) {
    StatUtils.onPushDeleteReceivedEvent(this, pm.id);
    String s = pm.text;
    Date date = DateUtils.parseDate(s);
    if (date != null) {
      String sd = DateUtils.getPrestoDate(new JDateTime(date));
      LogUtils.v(TAG, "doDelete() date=" + date + " dt=" + sd);
      CacheController cacheController = getApp().getCacheController();
      cacheController.clear();
      AppDataStore appDataStore = getApp().getAppDataStore();
      appDataStore.deleteStream(sd);
      appDataStore.deleteStream(Constants.LIKE_STREAM_DATE_TEXT);
      postEvent(new PushDeleteEvent(pm));
    }
  }

  private void handleInfoMessage(DailyMessage pm) {
    StatUtils.onPushInfoReceivedEvent(this, pm.id);
    showInfoNotification(this, pm);
  }

  /**
   * Comment replies and votes only set the badge flag and post NotificationsNewEvent; no system
   * notification is shown.
   */
  private void handleNotificationMessage(DailyMessage pm) {
    StateMachine.getInstance().setShowNotificationBadge(true);
    Bus.getDefault().post(new NotificationsNewEvent(true));
  }

  private void handleClearMessage(DailyMessage pm) {
    StatUtils.onPushClearReceivedEvent(this, pm.id);
    DataCacheService.clearAll(this);
  }

  private void handleDebugMessage(DailyMessage pm) {
    showTextNotification(this, getString(R.string.msg_push_debug_title), pm.raw);
  }

  public static void showTextNotification(Context context, String title, String text) {
    // The id from DataHolder.getAutoId serves as both the notification id and the PendingIntent
    // request code.
    int id = DataHolder.getAutoId();
    PendingIntent pi = getLaunchAppPendingIntent(context, id);
    showNotification(context, id, title, text, title, pi);
  }

  public static void showInfoNotification(Context context, DailyMessage pm) {
    int id = DataHolder.getAutoId();
    PendingIntent pi = getLaunchAppPendingIntent(context, id);
    showNotification(context, id, pm.title, pm.text, pm.title, pi);
  }

  public static void showPostNotification(Context context, DailyMessage pm) {
    int id = DataHolder.getAutoId();
    PendingIntent pi = getPostPendingIntent(context, id, pm);
    showNotification(context, id, pm.title, pm.text, pm.title, pi);
  }

  /**
   * Notifications are not ongoing and cancel themselves when tapped. Exceptions from
   * NotificationManager.notify are swallowed.
   */
  public static void showNotification(Context context,
      int id, CharSequence title, CharSequence text,
      CharSequence ticker, PendingIntent pi) {
    long when = System.currentTimeMillis();
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
    nb.setSmallIcon(R.drawable.ic_stat_notify_color);
    nb.setColor(context.getResources().getColor(R.color.colorForegroundPrimaryLight));
    nb.setContentIntent(pi);
    nb.setTicker(title);
    nb.setContentTitle(title);
    nb.setContentText(text);
    nb.setWhen(when);
    nb.setOngoing(false);
    nb.setAutoCancel(true);
    // This only affects reposts under the same id, which then do not alert again.
    nb.setOnlyAlertOnce(true);
    Notification na = nb.build();
    try {
      nm.notify(id, na);
    } catch (Exception ex) {
    }
  }

  private static PendingIntent getPostPendingIntent(Context context, int requestCode, DailyMessage pm) {
    Intent i = new Intent(context, WelcomeActivity.class);
    i.putExtra(AppIntents.EXTRA_PUSH, true);
    i.putExtra(AppIntents.EXTRA_DATA, pm);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Extras play no part in Intent equality, so putting the request code in the action makes each
    // post's Intent distinct too. FLAG_UPDATE_CURRENT then refreshes the extras only of the
    // PendingIntent that matches.
    i.setAction(String.valueOf(requestCode));
    return PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Opens WelcomeActivity with no extras, and these PendingIntents differ only by request code.
   */
  private static PendingIntent getLaunchAppPendingIntent(Context context, int id) {
    Intent intent = new Intent(context, WelcomeActivity.class);
    return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static PendingIntent getEmptyPendingIntent(Context context, int id) {
    Intent intent = new Intent();
    return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

}
