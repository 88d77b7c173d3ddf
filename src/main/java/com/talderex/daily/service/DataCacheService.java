/*
 * Runs cache upkeep for daily streams on a background intent service. The static helpers put a
 * command code, a bit mask and a force flag into an Intent, and onHandleIntentSafe dispatches on
 * the code. Mask bit 1 means today's stream and bit 4 the liked stream. Bit 2 means yesterday when
 * updating but the whole stream cache when clearing. Each handler acts on every set bit in turn
 * and posts an event once it has acted.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.DataCacheClearEvent;
import com.talderex.daily.common.event.DataCachePurgeEvent;
import com.talderex.daily.common.event.DataCacheUpdateEvent;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.util.DateUtils;
import com.mcxiaoke.next.utils.LogUtils;

import jodd.datetime.JDateTime;

public class DataCacheService extends BaseIntentService {

  private static final String TAG = DataCacheService.class.getSimpleName();

  /**
   * Internal stream kinds for getAndCacheStream. They differ from the mask bits that callers pass,
   * and doUpdate maps bits 1, 2 and 4 onto them.
   */
  private static final int TYP_CURRENT = 0;
  private static final int TYPE_PAST = 1;
  private static final int TYPE_LIKE = -1;

  public static void updateCurrent(Context context, boolean force) {
    update(context, 1, force);
  }

  public static void updatePast(Context context, boolean force) {
    update(context, 2, force);
  }

  public static void updateLike(Context context, boolean force) {
    update(context, 4, force);
  }

  /**
   * Command 10202. A mask of 3, for example, fetches today's and yesterday's streams in one pass.
   * force makes today's fetch run even when today's stream is already stored.
   */
  public static void update(Context context, int flags, boolean force) {
    Intent i = new Intent(context, DataCacheService.class);
    i.putExtra(AppIntents.EXTRA_CMD, 10202);
    i.putExtra(AppIntents.EXTRA_FLAGS, flags);
    i.putExtra(AppIntents.EXTRA_BOOLEAN, force);
    context.startService(i);
  }

  public static void purge(Context context) {
    purge(context, false);
  }

  /**
   * Command 10203. Unless force is set, the purge is skipped when the last recorded purge was a
   * day ago or less.
   */
  public static void purge(Context context, boolean force) {
    Intent i = new Intent(context, DataCacheService.class);
    i.putExtra(AppIntents.EXTRA_CMD, 10203);
    i.putExtra(AppIntents.EXTRA_BOOLEAN, force);
    context.startService(i);
  }

  public static void clear(Context context, int flags) {
    Intent i = new Intent(context, DataCacheService.class);
    i.putExtra(AppIntents.EXTRA_CMD, 10201);
    i.putExtra(AppIntents.EXTRA_FLAGS, flags);
    context.startService(i);
  }

  public static void clearAll(Context context) {
    // current | past | liked
    clear(context, 7);
  }

  public DataCacheService() {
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

  @Override
  protected void onHandleIntentSafe(Intent intent) {
    // A missing or unknown command, including the default 0, matches no case and does nothing.
    int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);
    switch (cmd) {
      case 10201:
        doClear(intent);
        break;
      case 10202:
        doUpdate(intent);
        break;
      case 10203:
        doPurge(intent);
        break;
    }
  }

  private void doClear(Intent intent) {
    AppDataStore appDataStore = getApp().getAppDataStore();
    CacheController cacheController = getApp().getCacheController();

    int flags = intent.getIntExtra(AppIntents.EXTRA_FLAGS, 0);
    if ((flags & 1) != 0) {
      // Bit 1 removes only today's stream, keyed by the current date formatted as YYYY-MM-DD, from
      // both the cache controller and the store.
      String date = new JDateTime(System.currentTimeMillis()).toString("YYYY-MM-DD");
      cacheController.deleteStream(date);
      appDataStore.deleteStream(date);
    }
    // Bit 2 is not tied to a date: it clears the whole cache controller and calls clearStream on
    // the store.
    if ((flags & 2) != 0) {
      cacheController.clear();
      appDataStore.clearStream();
    }
    if ((flags & 4) != 0) {
      cacheController.deleteStream(Constants.LIKE_STREAM_DATE_TEXT);
      appDataStore.deleteStream(Constants.LIKE_STREAM_DATE_TEXT);
    }
    // The event carries the raw mask so listeners can tell what was cleared. A zero mask posts
    // nothing.
    if (flags != 0) {
      postEvent(new DataCacheClearEvent(flags));
    }
  }

  private void doPurge(Intent intent) {
    AppDataStore appDataStore = getApp().getAppDataStore();
    PreferenceController preferenceController = getApp().getPreferenceController();

    boolean force = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
    long now = System.currentTimeMillis();
    long last = preferenceController.getDataCacheLastPurgeTime();
    // purge at most once a day, dropping streams older than a week
    if (force || (now - last) > Constants.TIME_DAY) {
      long expires = System.currentTimeMillis() - Constants.TIME_WEEK;
      appDataStore.purgeStream(expires);
      // The time is saved only after a purge runs, so skipped calls leave the one-day window where
      // it was.
      preferenceController.saveDataCacheLastPurgeTime();
      postEvent(new DataCachePurgeEvent(0));
    }
  }

  private void doUpdate(Intent intent) {
    boolean force = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
    int flags = intent.getIntExtra(AppIntents.EXTRA_FLAGS, 0);

    // Only the result for today's stream decides whether the last-update time is saved. Past and
    // liked results are ignored.
    boolean currentDataUpdated = false;
    if ((flags & 1) != 0) {
      currentDataUpdated = getAndCacheStream(TYP_CURRENT, force);
    }
    if ((flags & 2) != 0) {
      getAndCacheStream(TYPE_PAST, force);
    }
    if ((flags & 4) != 0) {
      getAndCacheStream(TYPE_LIKE, force);
    }
    // The event is posted for any nonzero mask, even when every fetch failed or was skipped.
    if (flags != 0) {
      if (currentDataUpdated) {
        getApp().getPreferenceController().saveDataLastUpdateTime();
      }
      postEvent(new DataCacheUpdateEvent(flags));
    }
  }

  /**
   * Returns true only when a stream was obtained. When today's stream is already stored and force
   * is false, nothing is fetched and the result is false, so doUpdate leaves the update time as it
   * was.
   */
  private boolean getAndCacheStream(int type, boolean force) {
    boolean result = true;
    AppDataStore appDataStore = getApp().getAppDataStore();
    DataController dataController = getApp().getDataController();

    Stream stream = null;
    try {
      switch (type) {
        case TYP_CURRENT: {
          String today = DateUtils.getPrestoDate(new JDateTime());
          boolean skipMobile = appDataStore.hasStream(today);
          if (!force && skipMobile) {
            break;
          }
          stream = dataController.getStream(today);
          break;
        }
        case TYPE_PAST: {
          JDateTime day = new JDateTime();
          // The past type means yesterday only. The date is moved back one day before it is
          // formatted, and force has no effect here.
          day.subDay(1);
          String date = DateUtils.getPrestoDate(day);
          stream = dataController.getStream(date);
          break;
        }
        case TYPE_LIKE:
          stream = dataController.getLikedStream();
          break;
      }
      if (stream != null) {
        appDataStore.putStream(stream, TYPE_PAST == type);
      }
    } catch (Exception ex) {
      // Errors are logged and swallowed, so one failing type does not stop doUpdate from trying
      // the next.
      LogUtils.e(TAG, "getAndCacheStreamData() error ex=" + ex);
    }
    if (stream == null) {
      result = false;
    }
    return result;
  }

}
