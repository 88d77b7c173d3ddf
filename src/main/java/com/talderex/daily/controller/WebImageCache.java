/*
 * Downloads images by URL into a disk cache directory and reports each result back on the main
 * thread. A caller builds an ImageRequestInfo and passes it to loadImage, which runs loadImageSync
 * on a two-thread pool. That method either finds the cached file or streams the download into a
 * temporary file and renames it into place, then fills the info's path, cache flag or exception.
 * Progress and the final result are posted through a main-looper Handler to the callbacks held in
 * the info. onDestroy shuts down the pool and drops the handler, so onCreate must run again before
 * further loads or callbacks can happen.
 */
package com.talderex.daily.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talderex.daily.MainApp;
import com.talderex.daily.image.ImageConfig;
import com.mcxiaoke.next.utils.ThreadUtils;
import com.mcxiaoke.next.http.NextClient;
import com.mcxiaoke.next.http.NextResponse;
import com.mcxiaoke.next.utils.IOUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Image Web Cache
 */
public class WebImageCache {

    private static final String TAG = WebImageCache.class.getSimpleName();


    private static final boolean DEBUG = false;

    /**
     * Cache file names come from the generator shared with ImageConfig, so this cache and that
     * configuration name a URL's file the same way.
     */
    private static final FileNameGenerator GENERATOR = ImageConfig.GENERATOR;

    private Context mContext;
    private Handler mUiHandler;
    private ExecutorService mExecutor;
    private File mCacheDir;

    public WebImageCache(Context context) {
        this.mContext = context;
        ensureCacheDir();
        ensureHandler();
        ensureExecutor();
    }


    /**
     * Returns null instead of a Future once onDestroy has cleared the pool, so callers of
     * loadImage must allow for a null result.
     */
    private <T> Future<T> submit(Callable<T> task) {
        return mExecutor != null ? mExecutor.submit(task) : null;
    }


    private void ensureExecutor() {
        // Also replaces a pool that was shut down, which is what lets onCreate revive loading
        // after onDestroy.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = ThreadUtils.newFixedThreadPool(TAG, 2);
        }
    }

    private void destroyExecutor() {
        if (mExecutor != null) {
            // shutdown lets already queued loads finish but rejects new ones; nulling the field
            // makes submit return null from then on.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    private void ensureHandler() {
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }
    }

    private void destroyHandler() {
        if (mUiHandler != null) {
            // Removes pending progress and result posts so no callback fires after destroy; posts
            // made later are skipped because the field is null.
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
    }

    private MainApp getApp() {
        return MainApp.get(mContext);
    }

    private void ensureCacheDir() {
        if (mCacheDir == null) {
            mCacheDir = ImageConfig.getImageCacheDir(mContext);
        }
        // Runs before each load and size query, so a cache directory that has gone missing is
        // recreated before the next write.
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    private static String getFileName(String url) {
        return GENERATOR.generate(url);
    }

    private static String getTempFileName(String url) {
        // The temporary name is the final name plus ".tmp" in the same directory, so partial
        // downloads are counted by getCacheSize and offered to trim filters like finished files.
        return GENERATOR.generate(url) + ".tmp";
    }

    private long calculateCacheSize() {
        ensureCacheDir();
        long total = 0;
        // Only direct children are summed; a null listing, such as for a directory that cannot be
        // read, gives a size of 0.
        File[] files = mCacheDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                total += file.length();
            }
        }
        return total;
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    public long getCacheSize() {
        return calculateCacheSize();
    }

    public String getFilePath(String url) {
        return getFile(url).getPath();
    }

    public File getFile(String url) {
        String name = getFileName(url);
        return new File(mCacheDir, name);
    }

    public File getTempFile(String url) {
        String name = getTempFileName(url);
        return new File(mCacheDir, name);
    }

    public void clear() {
        IOUtils.delete(mCacheDir);
    }

    public int trim(FileFilter filter) {
        int count = 0;
        // Each file the filter accepts is deleted and counted whether or not the delete succeeds;
        // the returned number is that count, and 0 when the directory lists nothing.
        File[] files = getCacheDir().listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (filter.accept(file)) {
                    LogUtils.v(TAG, "trim() file=" + file.getPath());
                    IOUtils.delete(file);
                    count++;
                }
            }
            LogUtils.v(TAG, "trim() count=" + count);
        }
        return count;
    }

    public void onCreate(Object caller) {
        // Both ensure methods do nothing when the pool and handler are still live, so calling this
        // repeatedly is harmless.
        ensureExecutor();
        ensureHandler();
    }

    public void onDestroy(Object caller) {
        destroyExecutor();
        destroyHandler();
    }

    /**
     * Posting to the main looper makes ImageCallback run on the UI thread; with the handler
     * cleared by onDestroy the result is dropped.
     */
    private void safeInvokeCallback(final ImageRequestInfo info) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LogUtils.v(TAG, "loadImage invoke callback");
                info.onCallback();
            }
        };
        if (mUiHandler != null) {
            mUiHandler.post(r);
        }
    }

    private void safeInvokeProgressCallback(final ImageRequestInfo info) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LogUtils.v(TAG, "loadImage invoke progress callback");
                info.onProgress();
            }
        };
        if (mUiHandler != null) {
            mUiHandler.post(r);
        }
    }

    /**
     * Runs on a pool thread. An existing final file counts as a cache hit with no network call.
     * Otherwise the body is written to the .tmp file and then renamed, so the final name never
     * points at a half-written download; the finally block removes the temp file whether the
     * download failed or the rename already moved it.
     */
    private ImageRequestInfo loadImageSync(final ImageRequestInfo info) {
        LogUtils.v(TAG, "loadImageSync() source info=" + info);
        String url = info.url;
        ensureCacheDir();
        File file = getFile(url);
        File temp = getTempFile(url);
        boolean success = false;
        boolean cache = false;
        Exception exception = null;
        if (!file.exists()) {
            LogUtils.v(TAG, "loadImageSync() from internet.");
            NextClient.ProgressCallback callback = new NextClient.ProgressCallback() {
                @Override
                public void onProgress(long current, long total) {
                    // Progress is stored on the shared info and read later on the main thread, so
                    // a posted update may show newer numbers than the ones that triggered it.
                    info.setProgress(current, total);
                    safeInvokeProgressCallback(info);
                }
            };
            try {
                NextResponse response = NextClient.getDefault().get(url, callback);
                // An unsuccessful response leaves success false and exception null, so the result
                // then carries neither a path nor an error.
                if (response.successful()) {
                    IOUtils.writeStream(temp, response.stream());
                    success = temp.renameTo(file);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "loadImageSync() error=" + e);
                exception = e;
            } finally {
                temp.delete();
            }
            LogUtils.v(TAG, "loadImageSync() from internet.");
        } else {
            LogUtils.v(TAG, "loadImageSync() from disc cache.");
            success = true;
            cache = true;
        }
        LogUtils.v(TAG, "loadImageSync() path=" + file + " success=" + success);
        // On failure path stays null and exception holds the thrown error, or null when the server
        // answered unsuccessfully or the rename failed.
        if (success) {
            info.path = file.getPath();
            info.cache = cache;
        } else {
            info.exception = exception;
        }
        // The result callback is posted in every outcome, after the fields above are set; the same
        // info is also returned through the Future.
        safeInvokeCallback(info);
        LogUtils.v(TAG, "loadImageSync() result info=" + info);
        return info;
    }

    /**
     * caller is only logged. Returns null if the pool was destroyed; otherwise the Future yields
     * the same info object the callback receives.
     */
    public Future<ImageRequestInfo> loadImage(final ImageRequestInfo info,
                                              final Object caller) {
        LogUtils.v(TAG, "loadImage() info=" + info + " caller=" + caller);
        Callable<ImageRequestInfo> task = new Callable<ImageRequestInfo>() {
            @Override
            public ImageRequestInfo call() throws Exception {
                return loadImageSync(info);
            }
        };
        return submit(task);
    }

    public static interface ImageProgressCallback {

        public void onImageProgress(final ImageRequestInfo info,
                                    final long current,
                                    final long total);
    }

    public static interface ImageCallback {

        public void onImageResult(final ImageRequestInfo info);
    }

    /**
     * Holds one request's input (tag, url, callbacks) and its output (path, cache, progress,
     * exception); the output fields are written on a pool thread and read in callbacks on the main
     * thread.
     */
    public static class ImageRequestInfo {

        public final String tag;
        public final String url;
        public String path;
        public boolean cache;
        public long current;
        public long total;
        public Exception exception;

        private ImageCallback callback;
        private ImageProgressCallback progressCallback;

        public ImageRequestInfo(final String tag,
                                final String url,
                                final ImageCallback callback) {
            this.tag = tag;
            this.url = url;
            this.callback = callback;
            // Runs before any result is set, so this log always shows path as null and cache as
            // false.
            LogUtils.v(TAG, toString());
        }

        public void setProgress(final long current, final long total) {
            this.current = current;
            this.total = total;
        }

        public void setProgressCallback(final ImageProgressCallback callback) {
            this.progressCallback = callback;
        }

        /**
         * Both hooks are optional: a null callback makes the call a no-op.
         */
        public void onCallback() {
            if (callback != null) {
                callback.onImageResult(this);
            }
        }

        public void onProgress() {
            if (progressCallback != null) {
                progressCallback.onImageProgress(this, current, total);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ImageRequestInfo{");
            sb.append("tag='").append(tag).append('\'');
            sb.append(", url='").append(url).append('\'');
            sb.append(", path='").append(path).append('\'');
            sb.append(", cache=").append(cache);
            sb.append(", callback=").append(callback);
            sb.append('}');
            return sb.toString();
        }
    }
}
