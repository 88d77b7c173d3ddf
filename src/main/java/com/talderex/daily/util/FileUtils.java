/*
 * Finds per-app scratch directories and the share-thumbnail path, using external storage when it
 * is mounted and internal cache otherwise, and downloads a URL into a temp image file. The public
 * directory getters create a .temp subdirectory on demand. The private base getters also create a
 * marker file named by Constants.NO_MEDIA in the external directory.
 */
package com.talderex.daily.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.mcxiaoke.next.http.NextClient;
import com.mcxiaoke.next.utils.MimeUtils;
import com.talderex.daily.common.Constants;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private static final boolean DEBUG = false;

    public static final String TEMP_DIR_NAME = ".temp";

    public static final String SHARE_THUMB_FILENAME = "share_thumb.jpg";
    public static final String SHARE_THUMB_ASSET = "app/" + SHARE_THUMB_FILENAME;

    /**
     * Returns null instead of a Uri when no thumbnail has been written yet; resolving the path
     * still creates the temp directory.
     */
    public static Uri getShareThumbUri(final Context context) {
        final File file = getShareThumbFile(context);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * Builds the path only and does not create the file, so callers must write it or check
     * exists().
     */
    public static File getShareThumbFile(final Context context) {
        final File cacheDir = getExternalTempFileDir(context);
        final File file = new File(cacheDir, SHARE_THUMB_FILENAME);
        return file;
    }

    public static File getExternalTempFileDir(final Context context) {
        final File filesDir = getExternalFilesDir(context);
        final File cacheDir = new File(filesDir, TEMP_DIR_NAME);
        // The result of mkdirs is ignored, so the returned directory may not exist if creation
        // fails.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File getExternalTempCacheDir(final Context context) {
        final File cacheDir1 = getExternalCacheDir(context);
        final File cacheDir2 = new File(cacheDir1, TEMP_DIR_NAME);
        if (!cacheDir2.exists()) {
            cacheDir2.mkdirs();
        }
        return cacheDir2;
    }

    private static File getExternalFilesDir(final Context context) {
        File cacheDir = null;
        // When external storage is not mounted, both base getters fall back to the same internal
        // cache directory, so the files and cache temp dirs then share one .temp folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalFilesDir(null);
            final File file = new File(cacheDir, Constants.NO_MEDIA);
            if (!file.exists()) {
                // A failure to create the marker is ignored and the directory is still returned.
                try {
                    file.createNewFile();
                } catch (IOException e) {

                }
            }
        } else {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    private static File getExternalCacheDir(final Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
            final File file = new File(cacheDir, Constants.NO_MEDIA);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {

                }
            }
        } else {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    public static File downloadUrlToFile(final Context context, final String imageUrl) {
        // The extension comes from the URL path and is passed to ImageUtils.createTempImageFile;
        // any IOException while creating or writing the file returns null.
        final String extension = MimeUtils.getFileExtensionFromPath(imageUrl);
        File file = null;
        try {
            file = ImageUtils.createTempImageFile(context, extension);
            NextClient.getDefault().get(imageUrl).writeTo(file);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

}
