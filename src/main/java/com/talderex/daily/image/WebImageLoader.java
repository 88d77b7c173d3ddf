/*
 * Runs image fetches on a two-thread pool and hands each result back on the main thread through an
 * ImageQueue bound to a main-looper Handler. loadImage submits a task that calls
 * ImageFetcher.fetchNoThrow and then queues the request's callback. cancel tears down the pool,
 * the queue timer and pending handler messages. A later loadImage rebuilds all of these, so the
 * loader can be reused.
 */
package com.talderex.daily.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talderex.daily.MainApp;
import com.mcxiaoke.next.utils.ThreadUtils;
import com.mcxiaoke.next.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class WebImageLoader {

    private static final boolean DEBUG = false;
    private static final String TAG = WebImageLoader.class.getSimpleName();

    private ExecutorService mExecutor;
    private Handler mUiHandler;
    private Context mContext;
    private ImageQueue mQueue;

    public WebImageLoader(Context context) {
        LogUtils.v(TAG, "WebImageLoader() create");
        mContext = context;
        ensureHandler();
        ensureExecutor();
    }

    /**
     * shutdownNow attempts to interrupt running fetches, and since mQueue is nulled, any fetch
     * that still finishes drops its callback.
     */
    public void cancel() {
        LogUtils.v(TAG, "cancel()");
        destroyExecutor();
        destroyHandler();
    }

    /**
     * Returns null when no executor exists; loadImage calls ensureExecutor first, so on a single
     * thread it gets a Future.
     */
    private <T> Future<T> submit(Callable<T> callable) {
        return mExecutor != null ? mExecutor.submit(callable) : null;
    }

    private void ensureExecutor() {
        // A shut-down executor is replaced as well, not only a null one.
        if (mExecutor == null || mExecutor.isShutdown()) {
            LogUtils.v(TAG, "ensureExecutor() create executor");
            mExecutor = ThreadUtils.newFixedThreadPool(TAG, 2);
        }
    }

    private void destroyExecutor() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    private void ensureHandler() {
        if (mUiHandler == null) {
            LogUtils.v(TAG, "ensureHandler() create handler");
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        // The queue is checked separately from the handler, so a missing queue is rebuilt even
        // while a handler remains.
        if (mQueue == null) {
            mQueue = new ImageQueue(mUiHandler);
        }
    }


    private void destroyHandler() {
        if (mQueue != null) {
            mQueue.quit();
            mQueue = null;
        }
        if (mUiHandler != null) {
            LogUtils.v(TAG, "destroyHandler() destroy handler");
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
    }

    private MainApp getApp() {
        return MainApp.get(mContext);
    }

    /**
     * Reads mQueue once into a local, so a concurrent cancel cannot null it between the check and
     * add; after cancel the callback is dropped.
     */
    private void safeInvokeCallback(final ImageRequestInfo info) {
        if (info != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    info.onCallback();
                }
            };
            final ImageQueue queue = mQueue;
            if (queue != null) {
                queue.add(runnable);
            }
        }
    }

    /**
     * A failed download, or one that threw, still calls back with success false.
     */
    public Future<ImageRequestInfo> loadImage(final ImageRequestInfo requestInfo, final Object caller) {
        Callable<ImageRequestInfo> task = new Callable<ImageRequestInfo>() {
            @Override
            public ImageRequestInfo call() throws Exception {
                // The Future completes with the same request object that was passed in, never with
                // an exception from the fetch.
                ImageRequestInfo result = ImageFetcher.fetchNoThrow(getApp(), requestInfo);
                safeInvokeCallback(result);
                return result;
            }
        };
        // The executor and handler are rebuilt before submission so the task's callback has a
        // queue to land in.
        ensureExecutor();
        ensureHandler();
        return submit(task);
    }
}
