/*
 * Maintains the image caches from a background intent service. The static helpers send command
 * 10101 to clear, 10102 to purge or 10103 to measure, and onHandleIntentSafe dispatches each to
 * its own handler. Clearing uses mask bit 8 for the ImageLoader memory and disk caches and bit 16
 * for ImageConfig's cache. Purging deletes week-old files only when the cache is at its size limit
 * and a day has passed. Measuring stores the current size in DataHolder.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.ImageCacheClearEvent;
import com.talderex.daily.common.event.ImageCachePurgeEvent;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.image.ImageConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileFilter;

public class ImageCacheService extends BaseIntentService {

  private static final String TAG = ImageCacheService.class.getSimpleName();

  public ImageCacheService() {
    super(TAG);
  }

  public static void clearAll(Context context) {
    Intent i = new Intent(context, ImageCacheService.class);
    // 8 | 16 equals 24, so both the ImageLoader caches and the ImageConfig cache are cleared.
    i.putExtra(AppIntents.EXTRA_FLAGS, 8 | 16);
    i.putExtra(AppIntents.EXTRA_CMD, 10101);
    context.startService(i);
  }

  /**
   * No force extra is sent, so doPurge reads false and the one-day limit always applies to calls
   * from here.
   */
  public static void purge(Context context) {
    Intent i = new Intent(context, ImageCacheService.class);
    i.putExtra(AppIntents.EXTRA_CMD, 10102);
    context.startService(i);
  }

  public static void calculate(Context context) {
    Intent i = new Intent(context, ImageCacheService.class);
    i.putExtra(AppIntents.EXTRA_CMD, 10103);
    context.startService(i);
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
    int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);
    switch (cmd) {
      case 10101:
        doClear(intent);
        break;
      case 10102:
        doPurge(intent);
        break;
      case 10103:
        doCalculate(intent);
        break;
    }
  }

  private void doClear(Intent intent) {
    int flags = intent.getIntExtra(AppIntents.EXTRA_FLAGS, 0);
    if ((flags & 8) != 0) {
      ImageLoader.getInstance().clearMemoryCache();
      ImageLoader.getInstance().clearDiskCache();
    }
    if ((flags & 16) != 0) {
      ImageConfig.clearCache(this);
    }
    if (flags != 0) {
      postEvent(new ImageCacheClearEvent(flags));
    }
  }

  private void doPurge(Intent intent) {
    PreferenceController preferenceController = getApp().getPreferenceController();

    boolean force = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
    // now is final so the anonymous filter below can capture it, and every file is tested against
    // that same instant.
    final long now = System.currentTimeMillis();
    long last = preferenceController.getImageCacheLastPurgeTime();
    long size = ImageConfig.getCacheSize(this);

    // only purge when the cache reaches 150 MB, at most once a day
    if (size >= ImageConfig.IMAGE_CACHE_DISK_SIZE) {
      // For example, with the last purge 20 hours ago and no force, nothing is removed even when
      // the cache is over the limit.
      if (force || (now - last) > Constants.TIME_DAY) {
        FileFilter filter = new FileFilter() {
          // A file last modified eight days ago gives lastModified + 7 days < now and is accepted.
          // Directories are never accepted.
          @Override
          public boolean accept(File f) {
            // files older than a week
            return f.isFile() && (f.lastModified() + Constants.TIME_WEEK) < now;
          }
        };
        ImageConfig.purgeCache(this, filter);
        // Saved only when a purge runs, so skipped calls don't move the one-day window.
        preferenceController.saveImageCacheLastPurgeTime();
        postEvent(new ImageCachePurgeEvent(0));
      }
    }
  }

  /**
   * Only records the size; no event is posted, so readers pick it up from DataHolder.
   */
  private void doCalculate(Intent intent) {
    long size = ImageConfig.getCacheSize(getApp());
    DataHolder.getInstance().setImageCacheSize(size);
  }

}
