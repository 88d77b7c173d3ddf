/*
 * Maps image URLs to files in a hidden folder under the app's cache directory, and manages that
 * folder. Each URL is hashed by an MD5 name generator into a stable file name, with a .tmp sibling
 * used while a download is in progress. Every path lookup goes through getImageCacheDir, which
 * creates the folder if it is missing, so callers need no setup step. Purging and sizing look only
 * at the folder's direct children.
 */
package com.talderex.daily.image;

import android.content.Context;

import com.mcxiaoke.next.utils.IOUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileFilter;

public final class ImageConfig {

    private static final boolean DEBUG = false;
    private static final String TAG = ImageConfig.class.getSimpleName();

    public static final FileNameGenerator GENERATOR = new Md5FileNameGenerator();
    public static final String IMAGE_CACHE_DIR_NAME = ".images";
    /**
     * 150 * 1024 * 1024 is 157,286,400 bytes, which still fits in an int.
     */
    public static final int IMAGE_CACHE_DISK_SIZE = 150 * 1024 * 1024; // 图片缓存大小
    public static final int IMAGE_CACHE_MEMORY_PERCENT = 25; // 内存缓存占应用内存比例

    private static File getCacheDir(Context context, String dir) {
        return new File(context.getCacheDir(), dir);
    }

    public static File getImageCacheDir(Context context) {
        File dir = getCacheDir(context, IMAGE_CACHE_DIR_NAME);
        // If mkdirs fails, the File is returned anyway; purgeCache and getCacheSize cope with that
        // because listFiles then yields null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getFileName(String url) {
        return GENERATOR.generate(url);
    }

    public static String getTempFileName(String url) {
        // Uses the same hash plus .tmp, so a partial download sits next to its final file but
        // never matches the name getFile builds.
        return GENERATOR.generate(url) + ".tmp";
    }

    public static String getFilePath(Context context, String url) {
        return getFile(context, url).getPath();
    }

    public static File getFile(Context context, String url) {
        File cacheDir = getImageCacheDir(context);
        String fileName = getFileName(url);
        return new File(cacheDir, fileName);
    }

    public static File getTempFile(Context context, String url) {
        File cacheDir = getImageCacheDir(context);
        String fileName = getTempFileName(url);
        return new File(cacheDir, fileName);
    }

    /**
     * Deletes each direct child that the filter accepts and counts every accepted file; returns 0
     * when the folder is empty or cannot be listed.
     */
    public static int purgeCache(Context context, FileFilter filter) {
        File dir = getImageCacheDir(context);
        File[] children = dir.listFiles();
        if (children == null || children.length == 0) {
            return 0;
        }
        int count = 0;
        for (File file : children) {
            if (filter.accept(file)) {
                LogUtils.v(TAG, "purgeCache() file=" + file.getPath());
                IOUtils.delete(file);
                count++;
            }
        }
        LogUtils.v(TAG, "purgeCache() count=" + count);
        return count;
    }

    /**
     * Sums File.length of the direct children with no recursion into subfolders; returns 0 for an
     * empty or unlistable folder.
     */
    public static long getCacheSize(Context context) {
        File dir = getImageCacheDir(context);
        if (dir == null || !dir.exists()) {
            return 0;
        }
        long result = 0;
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                result += file.length();
            }
        }
        return result;
    }

    public static void clearCache(Context context) {
        // Deletes the folder itself; the next getImageCacheDir call recreates it.
        IOUtils.delete(getImageCacheDir(context));
    }

}
