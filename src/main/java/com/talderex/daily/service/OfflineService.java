/*
 * Runs an offline download in the background. A command Intent sent through the static helpers
 * reaches onStartCommand, which dispatches it to check, start or stop. A start cancels any running
 * job and submits a new OfflineRunnable to a single-thread executor. The runnable fetches the
 * current, liked and two past streams, stores them through AppDataStore, then gathers every post's
 * images and fetches each one, reporting progress to OfflineController. Between steps, checkStop
 * ends the run with StopException, and onComplete posts the final result to the main thread.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talderex.api.exception.ApiException;
import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.OfflineController;
import com.talderex.daily.controller.OfflineHelper;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.image.ImageExtractor;
import com.talderex.daily.image.ImageFetcher;
import com.talderex.daily.image.ImageRequestInfo;
import com.talderex.daily.util.DateUtils;
import com.mcxiaoke.next.utils.ThreadUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import jodd.datetime.JDateTime;

public final class OfflineService extends BaseService {
    private static final boolean DEBUG = false;
    private static final String TAG = OfflineService.class.getSimpleName();
    /**
     * Command codes carried in EXTRA_CMD. CMD_NONE is the default when the extra is missing and
     * matches no case, so such an Intent does nothing.
     */
    public static final int CMD_NONE = 0;
    public static final int CMD_START = 1001;
    public static final int CMD_STOP = 1002;
    public static final int CMD_CHECK = 1003;

    /**
     * State of the current job. startThread sets the runnable, its Future and the executor, and
     * stopThread clears all three together. mHandler is bound to the main looper, so onComplete's
     * result reaches the controller on the UI thread.
     */
    private OfflineRunnable mRunnable;
    private ExecutorService mExecutor;
    private Future<?> mFuture;
    private Handler mHandler;

    // 数据更新检查命令
    public static void autoCheck(Context context, boolean ignoreInterval) {
        // ignoreInterval travels in EXTRA_BOOLEAN, and check() hands it on to
        // OfflineHelper.autoCheck.
        Intent intent = new Intent(context, OfflineService.class);
        intent.putExtra(AppIntents.EXTRA_CMD, CMD_CHECK);
        intent.putExtra(AppIntents.EXTRA_BOOLEAN, ignoreInterval);
        context.startService(intent);
    }

    // 离线下载开始命令
    public static void start(Context context, boolean allowMobileNetwork) {
        // EXTRA_BOOLEAN carries allowMobileNetwork here. When it is false, the run stops at the
        // first checkStop made while the device is not on Wi-Fi.
        Intent intent = new Intent(context, OfflineService.class);
        intent.putExtra(AppIntents.EXTRA_CMD, CMD_START);
        intent.putExtra(AppIntents.EXTRA_BOOLEAN, allowMobileNetwork);
        context.startService(intent);
    }

    // 离线下载结束命令
    public static void stop(Context context) {
        // This is delivered through startService like the other commands, so it creates the
        // service if it is not running; stop() then stops it again.
        Intent intent = new Intent(context, OfflineService.class);
        intent.putExtra(AppIntents.EXTRA_CMD, CMD_STOP);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DEBUG) LogUtils.v(TAG, "onCreate()");
        mHandler = new Handler(Looper.getMainLooper());
        // The executor has one thread, so submitted jobs run one after another on it.
        mExecutor = ThreadUtils.newFixedThreadPool(TAG, 1);
    }

    @Override
    public void onDestroy() {
        if (mExecutor != null) {
            // shutdownNow interrupts the worker thread, and the runnable's checkStop treats that
            // as a reason to stop.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (DEBUG) LogUtils.d(TAG, "onStartCommand() intent=" + intent
                + " flags=" + flags
                + " startId=" + startId);
        // A null Intent is ignored. START_NOT_STICKY keeps the system from recreating the service
        // after it is killed.
        if (intent != null) {
            int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, CMD_NONE);
            switch (cmd) {
                case CMD_CHECK:
                    check(intent);
                    break;
                case CMD_START:
                    start(intent);
                    break;
                case CMD_STOP:
                    stop();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void start(Intent intent) {
        if (DEBUG) LogUtils.v(TAG, "start()");
        // A missing extra means mobile data is not allowed.
        boolean allowMobileNetwork = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
        // The previous job is cancelled and its executor shut down first, so a repeated start
        // replaces the running download.
        stopThread();
        startThread(allowMobileNetwork);
    }

    private void startThread(boolean allowMobileNetwork) {
        if (DEBUG) LogUtils.v(TAG, "startThread() allowMobileNetwork=" + allowMobileNetwork);
        // stopThread leaves mExecutor null, so a fresh single-thread pool is normally built here
        // for each new job.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = ThreadUtils.newFixedThreadPool(TAG, 1);
        }
        mRunnable = new OfflineRunnable(this, allowMobileNetwork);
        mFuture = mExecutor.submit(mRunnable);
    }

    private void stop() {
        stopThread();
        // stopSelf leads to onDestroy, which shuts down any executor still set.
        stopSelf();
    }

    private void stopThread() {
        if (DEBUG) {
            LogUtils.i(TAG, "stopThread() stopping offline executor service.");
            LogUtils.i(TAG, "stopThread() before mRunnable=" + mRunnable
                    + " mFuture=" + mFuture);
        }
        // cancel() sets the flag that checkStop reads, cancel(true) interrupts the worker thread,
        // and shutdownNow interrupts whatever the executor still runs. The fields are nulled, so
        // the next startThread installs a new runnable, and the old job's onComplete compares
        // itself against that one.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        if (DEBUG) {
            LogUtils.e(TAG, "stopThread() after mRunnable=" + mRunnable
                    + " mFuture=" + mFuture);
        }
    }

    private void check(Intent intent) {
        // Runs on the main thread and only forwards ignoreInterval to OfflineHelper.autoCheck;
        // this service starts no download here.
        boolean ignoreInterval = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
        OfflineHelper.autoCheck(getApp(), ignoreInterval);
    }

    /**
     * Signals an early end of the run. checkStop throws it with no message, and run() catches it
     * like any other exception, so a stopped run is reported as not successful.
     */
    static final class StopException extends Exception {

        StopException(Throwable cause) {
            super(cause);
        }

        StopException() {
        }

        StopException(String detailMessage) {
            super(detailMessage);
        }

        StopException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }


    /**
     * One download job. run() chains fetchStreams, checkStreams, checkImages and downloadImages,
     * with each step's result feeding the next, and any exception from the chain ends the job and
     * goes to onComplete. checkStreams fills mPostCount, which is reported at the end, and the
     * service thread sets mCancelled through cancel().
     */
    static final class OfflineRunnable implements Runnable {
        private static final boolean DEBUG = false;
        private static final String TAG = OfflineRunnable.class.getSimpleName();
        private boolean mCancelled;
        private boolean mAllowMobileNetwork;
        private OfflineService mService;
        private MainApp mApp;
        private OfflineController mController;
        private int mPostCount;

		public OfflineRunnable(final OfflineService service, boolean allowMobileNetwork) {
            mService = service;
            mApp = mService.getApp();
            mController = mApp.getOfflineController();
            mAllowMobileNetwork = allowMobileNetwork;
        }


        private void updateStatus(int progress, int total) {
            // Progress goes straight to the OfflineController from the worker thread, unlike
            // onComplete, which posts to the main thread.
            mController.updateStatus(progress, total);
        }

        private boolean isNetworkNotAllowed() {
            return !isNetworkAllowed();
        }

        private boolean isNetworkAllowed() {
            // The network is allowed when mobile data was permitted at start or NetworkUtils
            // reports Wi-Fi. checkStop tests this each time, so leaving Wi-Fi mid-run stops a
            // Wi-Fi-only job.
            return mAllowMobileNetwork || NetworkUtils.isWifi(mApp);
        }

        private void onComplete(final Exception e) {
            // The result is applied on the main thread, where mService.mRunnable is also changed.
            // A null e means success, while a StopException or a fetch error reports failure,
            // together with whatever post count checkStreams set (0 if it never ran). After a
            // stop, mRunnable is null, so the old run still reports.
            mService.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A run that was replaced by a newer one leaves the controller to that run.
                    if (mService.mRunnable != null && mService.mRunnable != OfflineRunnable.this) {
                        return;
                    }
                    mController.setComplete(e == null, mPostCount);
                    mController.stop();
                }
            });
        }

        @Override
        public void run() {
            if (DEBUG) LogUtils.v(TAG, "run() ENTER <<<<");
            Exception e = null;
            try {
                // A null from checkStreams or checkImages flows on to downloadImages, which treats
                // it as nothing to download, so a run with no posts completes as success.
                downloadImages(checkImages(checkStreams(fetchStreams())));
            } catch (Exception ex) {
                if (DEBUG) LogUtils.e(TAG, "run() ex=" + ex);
                e = ex;
            }
            onComplete(e);
            if (DEBUG) LogUtils.v(TAG, "run() EXIT <<<<");
        }

        private List<Stream> fetchStreams()
                throws StopException, IOException, ApiException {
            final List<Stream> streams = new ArrayList<Stream>();
            // A stream is kept only if it has posts, and the current and liked fetches are each
            // followed by a stop check.
            Stream stream = fetchCurrent();
            if (stream != null) {
                streams.add(stream);
            }
            checkStop();
            stream = fetchLikes();
            if (stream != null) {
                streams.add(stream);
            }
            checkStop();
            // With pastSize 3, the loop runs for i = 1 and 2, fetching yesterday and the day
            // before; fetchCurrent already covers today. The only stop check for these two fetches
            // comes after the loop.
            final int pastSize = 3;
            JDateTime t = null;
            for (int i = 1; i < pastSize; i++) {
                t = new JDateTime();
                t.subDay(i);
                stream = fetchPast(t);
                if (stream != null) {
                    streams.add(stream);
                }
            }
            checkStop();
            if (DEBUG) {
                LogUtils.e(TAG, "fetchStreams() streams.size=" + streams.size());
            }
            return streams;
        }

        private Stream fetchCurrent()
                throws IOException, ApiException {
            return fetchCurrentOrLikes(false);
        }

        private Stream fetchLikes()
                throws IOException, ApiException {
            return fetchCurrentOrLikes(true);
        }

        private Stream fetchCurrentOrLikes(boolean likes)
                throws IOException, ApiException {
            // The liked stream has no date. date is used only for the current stream; the liked
            // stream is stored under the fixed key that the Likes page reads.
            final String date = likes ? null : DateUtils.getPrestoDate(new JDateTime());
            final MainApp app = mApp;
            final DataController dc = app.getDataController();
            final AppDataStore ads = app.getAppDataStore();
            Stream stream = likes
                    ? dc.getLikedStream()
                    : dc.getStream(date);
            // A stream counts only if it has at least one post; otherwise null is returned and
            // nothing is stored. The second putStream argument, false, stores it as a current
            // stream, the same flag PostStateService uses for today's stream.
            if (stream != null && stream.posts != null && stream.posts.size() > 0) {
                if (likes) {
                    stream.date = Constants.LIKE_STREAM_DATE_TEXT;
                }
                ads.putStream(stream, false);
            } else {
                stream = null;
            }
            if (DEBUG) {
                LogUtils.d(TAG, "fetchCurrentOrLikes() likes=" + likes
                        + " stream=" + stream);
            }
            return stream;
        }

        private Stream fetchPast(JDateTime dt)
                throws IOException, ApiException {
            final String date = DateUtils.getPrestoDate(dt);
            final MainApp app = mApp;
            final DataController dc = app.getDataController();
            final AppDataStore ads = app.getAppDataStore();
            // 每次都下载最新的数据
            Stream stream = dc.getStream(date, null);
            // Past days are stored with true, the same flag PostStateService passes for any day
            // other than today.
            if (stream != null && stream.posts != null && stream.posts.size() > 0) {
                ads.putStream(stream, true);
            } else {
                stream = null;
            }
            if (DEBUG) {
                LogUtils.d(TAG, "fetchPast() date=" + date
                        + " stream=" + stream);
            }
            return stream;
        }

        /**
         * Flattens all streams into one post list in stream order: current, liked, then past days.
         * A stream whose total is 0 is skipped even if it holds posts, and a post listed in two
         * streams appears once per stream. Returns null when no streams were fetched, which leaves
         * mPostCount at 0.
         */
        private List<Post> checkStreams(List<Stream> streams) throws StopException {
            if (streams == null || streams.isEmpty()) {
                return null;
            }
            final List<Post> posts = new ArrayList<Post>();
            List<Post> tmp;
            for (Stream s : streams) {
                if (s == null) {
                    continue;
                }
                if (s.total == 0) {
                    // skip empty streams
                    continue;
                }
                tmp = s.posts;
                if (tmp != null && !tmp.isEmpty()) {
                    posts.addAll(tmp);
                }
            }
            // The count is set before the stop check, so a run stopped here still reports this
            // number.
            mPostCount = posts.size();
            checkStop();
            if (DEBUG) {
                LogUtils.e(TAG, "checkStreams() posts.size=" + posts.size());
            }
            return posts;
        }

        /**
         * Extracts the image boxes of each post, with a stop check before every post. After the
         * loop, the controller gets the total with progress 0. With no posts, the method returns
         * null before that point, so no total is reported.
         */
        private List<ImageBox> checkImages(List<Post> posts) throws StopException {
            if (posts == null || posts.isEmpty()) {
                return null;
            }
            final List<ImageBox> images = new ArrayList<ImageBox>();
            List<ImageBox> list;
            for (Post p : posts) {
                checkStop();
                list = extractPostImages(p);
                if (list != null) {
                    images.addAll(list);
                }
            }
            updateStatus(0, images.size());
            if (DEBUG) {
                LogUtils.e(TAG, "checkImages() posts.size=" + posts.size()
                        + " images.size=" + images.size());
            }
            return images;
        }

        private static List<ImageBox> extractPostImages(Post post) {
            return ImageExtractor.extract(post);
        }

        private boolean downloadImages(List<ImageBox> images) throws StopException {
            if (images == null || images.isEmpty()) {
                return true;
            }
            // Progress is reported before each fetch: for 3 images the controller sees 0/3, 1/3
            // and 2/3, each being the count of images already handled. Each image is requested by
            // its medium URL through ImageFetcher.fetchNoThrow. Every path that does not throw
            // returns true.
            final int total = images.size();
            if (DEBUG) {
                LogUtils.w(TAG, "downloadImages() total=" + total);
            }
            int progress = 0;
            String url;
            for (ImageBox box : images) {
                updateStatus(progress++, total);
                checkStop();
                url = box.medium.url;
                ImageRequestInfo info = new ImageRequestInfo(url);
                ImageFetcher.fetchNoThrow(mApp, info);
            }
            return true;
        }

        public void cancel() {
            mCancelled = true;
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        public void checkStop() throws StopException {
            // Throws when the job was cancelled, when the network rule no longer holds, or when
            // Future.cancel or shutdownNow interrupted the worker. isInterrupted leaves the
            // interrupt flag set.
            if (isCancelled() || isNetworkNotAllowed()
                    || Thread.currentThread().isInterrupted()) {
                throw new StopException();
            }
        }

    }
}
