/*
 * Tracks one offline download run at a time. start resets the shared DownloadStatus, marks the run
 * active, begins traffic counting and launches OfflineService. updateStatus then feeds progress to
 * a weakly held callback and to throttled progress notifications. setComplete records the outcome,
 * and stop ends the service, finalises traffic, posts a snapshot as an OfflineResultEvent on the
 * bus, saves the check time on success and shows the result. Runs started by the user show
 * notifications, while runs started by alarm get a disabled notifier and stay silent.
 */
package com.talderex.daily.controller;

import android.os.Handler;
import android.os.Looper;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.common.event.OfflineResultEvent;
import com.talderex.daily.model.IApplication;
import com.talderex.daily.service.OfflineService;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.TrafficUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.lang.ref.WeakReference;

@SuppressWarnings("all")
public final class OfflineController implements IApplication {
    private static final String TAG = OfflineController.class.getSimpleName();
    public static final String TRAFFIC_TAG = TAG + ".Traffic";
    private static final boolean DEBUG = false;

    private MainApp mApp;
    private volatile boolean mRunning;
    private volatile DownloadStatus mStatus;
    private Handler mHandler;

    private OfflineNotifier mNotifier;
    private WeakReference<StatusCallback> mCallbackRef;

    /**
     * Wraps the notification calls for one run. mEnabled decides whether anything is shown, but
     * the cancel calls always act, so leftovers from an earlier run are removed.
     */
    static final class OfflineNotifier {
        private OfflineController mController;
        private volatile long mLastProgressUpdate = 0;
        private boolean mEnabled;

        public OfflineNotifier(OfflineController controller, boolean enabled) {
            mController = controller;
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        public void reset() {
            cancelProgressNotification();
            cancelResultNotification();
            mLastProgressUpdate = 0;
        }

        public void cancelProgressNotification() {
            OfflineHelper.cancelProgressNotification(mController.getApp());
        }

        public void cancelResultNotification() {
            OfflineHelper.cancelResultNotification(mController.getApp());
        }

        private void showStartNotification() {
            if (mEnabled) {
                OfflineHelper.showStartNotification(mController.getApp());
                AndroidUtils.showToast(mController.getApp(), R.string.offline_start_toast_text);
            }
        }

        private void showProgressNotification() {
            if (mEnabled) {
                final long now = System.currentTimeMillis();
                // Calls arriving through the controller's 500 ms gate are already more than 500 ms
                // apart, so this 300 ms check passes for them.
                if (now - mLastProgressUpdate >= 300) {
                    OfflineHelper.showProgressNotification(mController.getApp(), mController.getStatus());
                    mLastProgressUpdate = now;
                }
            }
        }

        private void showResultNotification() {
            if (mEnabled) {
                OfflineHelper.showResultNotification(mController.getApp(), mController.getStatus());
            }
        }

    }

    /**
     * Mutable status shared by reference with callbacks and notification code. Each field is
     * volatile, so a single read sees the latest write, though several fields are not updated as
     * one unit.
     */
    public static class DownloadStatus implements Cloneable {
        public volatile long trafficRx; // byte
        public volatile int itemCount;
        public volatile int totalCount;
        public volatile int currentCount;
        public volatile boolean running;
        public volatile boolean success;

        public DownloadStatus() {
        }

        public void reset() {
            trafficRx = 0;
            itemCount = 0;
            totalCount = 0;
            currentCount = 0;
            running = false;
            success = false;
        }

        /**
         * Field-by-field snapshot used for the bus event, so later resets or updates of the live
         * status do not change what subscribers received.
         */
        public DownloadStatus copy() {
            DownloadStatus ds = new DownloadStatus();
            ds.trafficRx = this.trafficRx;
            ds.itemCount = this.itemCount;
            ds.totalCount = this.totalCount;
            ds.currentCount = this.currentCount;
            ds.running = this.running;
            ds.success = this.success;
            return ds;
        }

        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("trafficRx=").append(StringUtils.getHumanReadableByteCount(trafficRx));
            sb.append(", totalCount=").append(totalCount);
            sb.append(", currentCount=").append(currentCount);
            sb.append(", running=").append(running);
            sb.append(", success=").append(success);
            sb.append('}');
            return sb.toString();
        }
    }

    public interface StatusCallback {
        public void onUpdate(final DownloadStatus status);
    }

    /**
     * Epoch milliseconds of the last successful run, seeded from preferences and changed only by
     * saveLastUpdate.
     */
    private volatile long mLastUpdateTime;
    /**
     * Controller-side throttle stamp, kept across runs; it only suppresses updates that come
     * within 500 ms of the last one shown.
     */
    private long mProgressLastUpdate;

    public OfflineController(final MainApp app) {
        mHandler = new Handler(Looper.getMainLooper());
        mStatus = new DownloadStatus();
        mApp = app;
        mLastUpdateTime = app.getPreferenceController().getOfflineLastCheckTime();
    }

    @Override
    public MainApp getApp() {
        return mApp;
    }

    private void startTraffic() {
        TrafficUtils.start(getApp(), TRAFFIC_TAG);
        mStatus.trafficRx = 0;
    }

    private void countTraffic() {
        mStatus.trafficRx = TrafficUtils.current(getApp(), TRAFFIC_TAG);
    }

    private void stopTraffic() {
        long traffic = TrafficUtils.stop(getApp(), TRAFFIC_TAG);
        LogUtils.d(TAG, "stopTraffic() traffic:" + StringUtils.getHumanReadableByteCount(traffic));
        mStatus.trafficRx = traffic;
    }

    public boolean startByUser() {
        return start(true);
    }

    public boolean startByAlarm() {
        return start(false);
    }

    /**
     * showNotification also becomes the notifier's enabled flag, so only user-started runs show
     * toasts and notifications. A start while a run is active is refused with false.
     */
    private boolean start(boolean showNotification) {
        LogUtils.d(TAG, "start() manual=" + showNotification);
        if (mRunning) {
            return false;
        }
        // Resetting first cancels any notifications left by the previous run and drops its
        // notifier before the new one is created.
        resetStatus();
        mRunning = true;
        startTraffic();
        OfflineService.start(getApp(), showNotification);
        StatUtils.onOfflineEvent(getApp(), showNotification);
        // The notifier is created after the service start, so progress reported before this line
        // finds mNotifier null and shows nothing.
        mNotifier = new OfflineNotifier(this, showNotification);
        showStartNotification();
        return true;
    }

    public boolean stop() {
        LogUtils.d(TAG, "stop() status=" + mStatus);
        if (!mRunning) {
            return false;
        }
        OfflineService.stop(getApp());
        stopTraffic();
        // Posts a copy so the event keeps this run's numbers after the next start resets the live
        // status.
        Bus.getDefault().post(new OfflineResultEvent(mStatus.copy()));
        saveLastUpdate();
        mRunning = false;
        showResultNotification();
        return true;
    }

    /**
     * Only a run marked successful by setComplete updates the in-memory time and the stored check
     * time. Failed runs leave both unchanged, so autoCheck's interval still counts from the last
     * success.
     */
    private void saveLastUpdate() {
        if (mStatus.success) {
            mLastUpdateTime = System.currentTimeMillis();
            getApp().getPreferenceController().saveOfflineLastCheckTime();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Holds the callback weakly, so registering it does not keep it alive. Passing null only
     * clears the previous reference, after which notifyCallbacks finds nothing to call.
     */
    public void setCallback(final StatusCallback callback) {
        if (mCallbackRef != null) {
            mCallbackRef.clear();
        }
        if (callback != null) {
            mCallbackRef = new WeakReference<StatusCallback>(callback);
        }
    }
    
    private void notifyCallbacks() {
        if (mCallbackRef != null) {
            final StatusCallback callback = mCallbackRef.get();
            if (callback != null) {
                // Passes the live status object, not a copy, so the callback also observes later
                // changes to it.
                callback.onUpdate(mStatus);
            }
        }
    }

    private void resetStatus() {
        mStatus.reset();
        if (mNotifier != null) {
            mNotifier.reset();
            mNotifier = null;
        }
    }

    /**
     * progress and total become currentCount and totalCount; for example, updateStatus(30, 120)
     * yields a bar at 30 of 120. Received traffic is re-read on every call.
     */
    public void updateStatus(final int progress, final int total) {
        mStatus.running = true;
        mStatus.totalCount = total;
        mStatus.currentCount = progress;
        countTraffic();
        showProgressNotification();
        notifyCallbacks();
    }

    /**
     * Records the outcome only. The result event, the saved time and the result notification come
     * from stop(), which must follow.
     */
    public void setComplete(boolean success, int total) {
        mStatus.running = false;
        mStatus.itemCount = total;
        mStatus.success = success;
    }

    public DownloadStatus getStatus() {
        return mStatus;
    }

    public long getLastUpdate() {
        return mLastUpdateTime;
    }

    private void showStartNotification() {
        if (mNotifier != null) {
            mNotifier.showStartNotification();
        }
    }

    private void showResultNotification() {
        if (mNotifier != null) {
            mNotifier.cancelProgressNotification();
            mNotifier.showResultNotification();
        }
    }

    private void showProgressNotification() {
        final long now = System.currentTimeMillis();
        if (mNotifier != null) {
            // Strictly more than 500 ms must pass: with the last shown update at t, calls at t+200
            // and t+500 are skipped and one at t+501 is shown.
            if (now - mProgressLastUpdate > 500) {
                mProgressLastUpdate = now;
                mNotifier.showProgressNotification();
            }
        }
    }
}
