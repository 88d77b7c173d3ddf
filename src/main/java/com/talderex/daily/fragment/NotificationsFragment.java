/*
 * Shows the signed-in user's notifications in an endless list, loading pages of 20 through the
 * app's task controller and appending each page as the user scrolls to the end. onActivityCreated
 * either shows a login prompt or starts the first load, and a successful login result starts it
 * again. doGetNotifications and handleComplete share mBusy, mHasMoreData, mNotifications and the
 * adapter: the busy flag drops repeat requests until a callback clears it, and handleComplete
 * works out whether more pages exist and switches the error view between progress, empty text,
 * error and list. Tapping a notification opens its target page and marks it read on the server.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.NotificationsAdapter;
import com.talderex.daily.api.model.NotificationInfo;
import com.talderex.daily.api.model.NotificationList;
import com.talderex.daily.common.event.NotificationsNewEvent;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.theme.ThemeValues;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifications fragment
 */
public class NotificationsFragment extends BaseThemedFragment {

    private static final String TAG = NotificationsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private NotificationsAdapter mAdapter;

    /**
     * Written only by handleComplete and read by the load-more listener; it stays false until the
     * first result arrives, so reaching the end of the list before then loads nothing.
     */
    private volatile boolean mHasMoreData;
    /**
     * True from the moment a request is issued until either callback finishes, so a second request
     * cannot start and compute the same start offset.
     */
    private volatile boolean mBusy;

    /**
     * Last page returned by the server, possibly null; handleComplete reads its total and count to
     * decide whether more pages exist.
     */
    private NotificationList mNotifications;
    @Bind(R.id.recycler_view) EndlessRecyclerView mRecyclerView;
    @Bind(R.id.empty) ErrorView mErrorView;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_notifications, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setContentView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setLoadMoreThreshold(0);
        mRecyclerView.addItemDecoration(MiscUtils.getDivider(getActivity()));
        mRecyclerView.enable(true).setOnLoadMoreListener(new EndlessRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(EndlessRecyclerView endlessRecyclerView) {
                LogUtils.v(TAG, "onLoadMore() has more=" + mHasMoreData);
                // Further pages are requested only while handleComplete last found more data.
                if (mHasMoreData) {
                    doGetNotifications(true);
                }
            }
        });

        List<NotificationInfo> list = new ArrayList<>();
        mAdapter = new NotificationsAdapter(getActivity(), list);
        ThemeValues themeValues = getThemeValues();
        final int[] colors = new int[]{themeValues.textColorContentRead, themeValues.textColorContentNotRead};
        mAdapter.setColors(colors);
        mAdapter.setListener(new OnItemActionListener<View, NotificationInfo>() {
            @Override
            public void onItemAction(int action, int position, View view, NotificationInfo data) {
                switch (action) {
                    // Only this action is handled: open the notification's target, then mark it
                    // read; any other action id is ignored.
                    case R.id.menu_notification:
                        showTargetUI(data);
                        doMarkNotification(data);
                        break;
                    default:
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StatUtils.onNotificationsOpenEvent(getApp());
        final ErrorView errorView = mErrorView;
        // A signed-out user gets a login button; a successful login comes back through
        // onActivityResult with REQ_NOTIFICATIONS_AUTH and loads the first page.
        if (getApp().isNotLogin()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIUtils.showLoginForResult(getBaseFragment(), UIUtils.REQ_NOTIFICATIONS_AUTH);
                }
            };
            errorView.showButton(R.string.login, R.string.notifications_need_login, listener);
        } else {
            doGetNotifications(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tasks started with this fragment as their owner, which every request here
        // passes, so their callbacks stop once the fragment is destroyed.
        getApp().getTaskController().cancelAll(this);
    }

    private void showTargetUI(NotificationInfo notification) {
        // Navigation needs the attached comment's targetId, so a null notification, a zero id or a
        // missing comment opens nothing.
        if (notification == null || notification.id == 0 || notification.comment == null) {
            return;
        }
        Activity activity = getActivity();
        UIUtils.showPageNavFromNotification(activity, notification.comment.targetId);
    }

    private void doMarkNotification(NotificationInfo notification) {

        // Already-read notifications send no request; the callback adds nothing beyond its
        // superclass, and the local isRead flag is not changed here.
        if (notification == null || notification.isRead) {
            return;
        }

        TaskCallback<Boolean> callback = new SimpleTaskCallback<Boolean>() {
            @Override
            public void onTaskSuccess(Boolean success, Bundle extras) {
                super.onTaskSuccess(success, extras);
            }
        };

        // The mark call takes an array of ids, here holding just this one.
        int[] id = new int[]{notification.id};
        getApp().getTaskController().doMarkNotifications(id, callback, this);
    }

    private void doGetNotifications(boolean loadingMore) {
        // While a request is in flight, both scroll-triggered and first-page calls are dropped.
        if (mBusy) {
            LogUtils.v(TAG, "doGetNotifications() busy now, ignore");
            return;
        }
        mBusy = true;
        // A load-more starts at the number of items already shown, e.g. 40 loaded items give
        // start=40 with n=20; a first-page load starts at 0.
        int start = loadingMore ? mAdapter.getCount() : 0;
        LogUtils.v(TAG, "doGetNotifications() loadMore=" + loadingMore + " start=" + start);
        final int n = 20;
        TaskCallback<NotificationList> callback = new SimpleTaskCallback<NotificationList>() {

            @Override
            public void onTaskSuccess(NotificationList notificationList, Bundle extras) {
                LogUtils.v(TAG, "doGetNotifications() result=" + notificationList);
                // The update time is stored in DataHolder and in preferences on every success,
                // load-more pages included.
                long lastUpdate = System.currentTimeMillis();
                DataHolder.getInstance().setNotificationsLastUpdate(lastUpdate);
                getApp().getPreferenceController().saveNotificationsLastUpdate(lastUpdate);
                DataHolder.getInstance().setNotificationList(notificationList);
                mNotifications = notificationList;
                // A null list or a null notifications field leaves the adapter untouched, but the
                // load still completes normally.
                if (notificationList != null && notificationList.notifications != null) {
                    // A first-page load replaces the current items instead of appending to them.
                    if (!loadingMore) {
                        mAdapter.clear();
                    }
                    mAdapter.addAll(notificationList.notifications);
                }

                handleComplete(null);
                // Only a load that started at offset 0 posts NotificationsNewEvent(false) on the
                // bus.
                if (start == 0) {
                    Bus.getDefault().post(new NotificationsNewEvent(false));
                }
                // Cleared only after handleComplete, so no new load can start while the list state
                // is being updated.
                mBusy = false;
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                LogUtils.w(TAG, "doGetNotifications() error=" + ex);
                handleComplete(ex);
                mBusy = false;
            }
        };


        getApp().getTaskController().doGetNotifications(start, n, callback, this);
        // The full progress view is shown only for first-page loads; a load-more keeps the list
        // visible.
        if (!loadingMore) {
            mErrorView.showProgress();
        }
    }

    private void handleComplete(Throwable ex) {

        final ErrorView errorView = mErrorView;
        final boolean noData = (mAdapter.getCount() == 0);
        int total = mAdapter.getCount();
        // More data exists when fewer items are shown than the server total and the last page was
        // full; e.g. total=45 and count=20: after page one, 20<45 and 20>=20 give true, while
        // after the third page 45<45 gives false. After a failure the previous page's values are
        // reused.
        mHasMoreData = mNotifications != null &&
                total < mNotifications.total && mNotifications.dataSize() >= mNotifications.count;

        mRecyclerView.onComplete();
        // With no more pages, endless loading is turned off and an end-of-list text is shown
        // instead.
        if (!mHasMoreData) {
            mRecyclerView.enable(false);
            mRecyclerView.showText(getString(R.string.notifications_no_more_data));
        }

        if (ex == null) {
            if (noData) {
                errorView.showImageText(R.string.notifications_data_empty);
            } else {
                errorView.showContent(false);
            }
        } else {
            int errorMessageId = ErrorHandler.getErrorMessageId(getApp(), ex);
            errorMessageId = R.string.error_notifications_load_failed;
            // With an empty list the failure fills the page; otherwise a toast reports it and the
            // loaded items stay visible.
            if (noData) {
                // show full page error view
                errorView.showImageText(errorMessageId);
            } else {
                // show error toast
                AndroidUtils.showToast(getApp(), errorMessageId);
                errorView.showContent(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the login request triggers a reload; every other result is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == UIUtils.REQ_NOTIFICATIONS_AUTH) {
                    onLoginResult();
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    private void onLoginResult() {
        // After logging in, the list is loaded from the first page, replacing the login prompt.
        doGetNotifications(false);
    }

}
