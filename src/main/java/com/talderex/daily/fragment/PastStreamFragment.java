/*
 * Shows past daily streams, one day per request, in a list with sticky date headers, going one day
 * further back each time the user reaches the end. refresh asks for the day before the app date
 * and can reset the list, while loadMore steps the base class's shared date back one day and
 * fetches that day. Both report through their Ok or Error handlers, which append the day's posts,
 * remember the last stream, cache recent days and end in handleComplete to show content, empty
 * text, a retry button or a toast. The base class's refreshing and loading-more flags keep the two
 * kinds of request from overlapping.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.BaseStreamAdapter;
import com.talderex.daily.adapter.PastStreamStickyListAdapter;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.HashMap;
import java.util.Map;

import jodd.datetime.JDateTime;

/**
 * 显示过去日报列表的Fragment
 */
public class PastStreamFragment extends BaseStreamFragment<Stream> {

    private static final String TAG = PastStreamFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Last non-empty stream received; saveCache reads it and resetStreams clears it.
     */
    private Stream mTempStream;
    private PastStreamStickyListAdapter mAdapter;
    /**
     * Received streams keyed by their date string; a repeated date replaces the earlier entry, and
     * the map is emptied with the list.
     */
    private Map<String, Stream> mStreamMap;

    @Bind(R.id.list) EndlessRecyclerView mRecyclerView;
    @Bind(R.id.empty) ErrorView mErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because resetStreams and both result handlers use it.
        mStreamMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_past_stream, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setContentView(mRecyclerView);

        mRecyclerView.enable(true);
        mRecyclerView.setOnLoadMoreListener(new EndlessRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(EndlessRecyclerView endlessRecyclerView) {
                // A load already running makes this a no-op; while a refresh runs the user gets a
                // toast instead of a second request.
                if (!isLoadingMore()) {
                    if (isRefreshing()) {
                        AndroidUtils.showToast(getApp(),
                                R.string.msg_data_loading_in_progress);
                    } else {
                        loadMore();
                    }
                }
            }
        });

        mAdapter = new PastStreamStickyListAdapter(getActivity());
        mAdapter.setOnItemActionListener(new OnItemActionListener<View, Post>() {
            @Override
            public void onItemAction(int action, int position, View view, Post data) {
                if (data != null) {
                    // Null items are ignored; otherwise the adapter position is passed on to page
                    // navigation.
                    showPageNav(position, StatUtils.FROM_LIST_PAST, null);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(MiscUtils.getDivider(getActivity()));
        // Headers are drawn from the adapter, so each day's posts sit under their date header.
        mRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showEmpty();
        // The first refresh passes cacheOnly=true, so its result replaces the list and resets the
        // date.
        refresh(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApp().getTaskController().cancelAll(this);
    }

    @BusReceiver
    public void onEventMainThread(PostChangedEvent event) {
        // Events that arrive while the fragment is detached, or that have no flags set, change
        // nothing; otherwise the matching post is updated and the whole list redrawn.
        if (!isAdded()) {
            return;
        }
        int flags = event.getFlags();
        if (flags == 0) {
            return;
        }
        Post post = event.getPost();
        findAndUpdatePost(post);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(RecyclerView listView, View view, int position) {
        Post post = (Post) getAdapter().getItem(position);
        if (post != null) {
            showPageNav(position, StatUtils.FROM_LIST_PAST, null);
        }
    }

    private void resetStreams() {
        LogUtils.v(TAG, "resetStreams()");
        getAdapter().clear();
        mStreamMap.clear();
        mTempStream = null;
    }

    private void handleComplete(Throwable ex) {

        // Read before any view changes, so it reflects the adapter as the request left it.
        final boolean noData = noContent();

        LogUtils.v(TAG, "handleComplete() noContent=" + noData + " ex=" + ex);
        if (ex == null) {
            if (noData) {
                showText(R.string.error_no_data);
            } else {
                showContent(false);
            }
        } else {
            int errorMessageId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // A non-positive id from ErrorHandler falls back to a generic data-error message.
            if (errorMessageId <= 0) {
                errorMessageId = R.string.error_data_error;
            }
            if (noData) {
                // show full page error view
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        // Retry starts a foreground cacheOnly refresh only when the network is
                        // connected; otherwise the tap does nothing.
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(true, false);
                        }
                    }
                };
                showButton(R.string.retry, errorMessageId, listener);
            } else {
                // show error toast
                AndroidUtils.showToast(getApp(), errorMessageId);
                showContent(false);
            }
        }
    }

    @Override
    protected ErrorView getErrorView() {
        return mErrorView;
    }

    @Override
    protected RecyclerView getListView() {
        return mRecyclerView;
    }

    @Override
    protected BaseStreamAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void showContent(boolean goTop) {
        super.showContent(goTop);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadCache() {
        LogUtils.v(TAG, "loadCache()");
    }

    @Override
    protected void saveCache() {
        Stream stream = mTempStream;
        // Only a stream with a date and at least one post is cached; the copy shares the same
        // posts list.
        if (stream != null && stream.date != null &&
                stream.posts != null && !stream.posts.isEmpty()) {
            Stream tempStream = new Stream();
            tempStream.date = stream.date;
            tempStream.posts = stream.posts;

            int day = getDate().getDayOfYear();
            // Caching is limited to days after a point a week before the start date, e.g. start
            // day-of-year 100 gives startDay 93, so day 95 is cached and day 93 is not.
            int startDay = getStartDate().getDayOfYear() - 7;
            if (day > startDay) {
                getApp().getCacheController().putStream(tempStream);
            }
        }
    }

    @Override
    protected void onCacheOk(Stream data) {
        LogUtils.v(TAG, "onCacheOk()");
    }

    @Override
    protected void onCacheError() {
        LogUtils.v(TAG, "onCacheError()");
    }

    @Override
    public void refresh(final boolean cacheOnly, final boolean background) {
        if (!isRefreshing() && !isLoadingMore()) {
            setRefreshing(true);
            TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {

                @Override
                public void onTaskSuccess(Stream data, Bundle extras) {
                    // After a cacheOnly refresh the date is reset and moved back one day, matching
                    // the day just requested, so the next loadMore asks for the day before it.
                    if (cacheOnly) {
                        resetDate();
                        getDate().subDay(1);
                    }
                    onRefreshOk(data, cacheOnly);
                }

                @Override
                public void onTaskFailure(Throwable e, Bundle extras) {
                    onRefreshError(e, cacheOnly);
                }
            };

            JDateTime date = getApp().getPreferenceController().newAppDate();
            // A start date whose day differs from the current app date means the day has changed:
            // the date is reset and the cache and list are cleared before fetching.
            if (getStartDate().getDay() != date.getDay()) {
                LogUtils.v(TAG, "refresh() data changed, update");
                resetDate();
                getApp().getCacheController().clear();
                resetStreams();
            }

            // Refresh always requests the day before the app date, not the date the list has
            // scrolled back to.
            date.subDay(1);
            String day = DateUtils.getPrestoDate(date);
            getApp().getTaskController().doGetPastStream(day, background, callback, this);

            // Background refreshes show no progress; a foreground one shows full-page progress on
            // an empty list and the small indicator otherwise.
            if (!background) {
                if (noContent()) {
                    showProgress();
                } else {
                    showProgressIndicator();
                }
            }
        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
        }
    }

    @Override
    public void onRefreshOk(Stream data, boolean cacheOnly) {
        LogUtils.v(TAG, "onRefreshOk, resetStatus=" + cacheOnly);

        // The reset happens even when the result is empty, which leaves an empty list and the
        // no-data text.
        if (cacheOnly) {
            resetStreams();
        }
        if (data == null || data.posts == null || data.posts.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        } else {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            mTempStream = data;
            // Appends the day's posts, records the stream by its date and tries to cache it.
            mAdapter.addData(data);
            mStreamMap.put(data.date, data);
            saveCache();
        }
        onRefreshComplete(null);
    }

    @Override
    public void onRefreshError(Throwable e, boolean cacheOnly) {
        LogUtils.v(TAG, "onRefreshError() ex=" + e);
        onRefreshComplete(e);
    }

    @Override
    public void onRefreshComplete(Throwable e) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + e);
        // The refreshing flag is cleared before handleComplete, so a later retry or load-more
        // passes the busy checks.
        mRecyclerView.onComplete();
        hideProgressIndicator();
        setRefreshing(false);
        handleComplete(e);
    }

    @Override
    public void loadMore() {
        if (!isLoadingMore() && !isRefreshing()) {
            setLoadingMore(true);
            TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {

                @Override
                public void onTaskSuccess(Stream data, Bundle extras) {
                    onLoadMoreOk(data);
                }

                @Override
                public void onTaskFailure(Throwable e, Bundle extras) {
                    onLoadMoreError(e);
                    // Undoes the step back made before the request, so the next attempt asks for
                    // the same day again.
                    getDate().addDay(1);
                }
            };

            // The date moves back before the request; e.g. right after a cacheOnly refresh this
            // asks for two days before the app date.
            getDate().subDay(1);
            String day = DateUtils.getPrestoDate(getDate());
            LogUtils.v(TAG, "loadMore() date=" + day);
            getApp().getTaskController().doGetPastStream(day, false, callback, this);
            // Full-page progress appears only on an empty list; otherwise the list's own load-more
            // state is the only sign of loading.
            if (noContent()) {
                showProgress();
            }
        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
        }
    }

    @Override
    public void onLoadMoreOk(Stream data) {
        LogUtils.v(TAG, "onLoadMoreOk");
        // An empty day adds nothing but keeps the date moved back, so the next load-more goes one
        // day further.
        if (data == null || data.posts == null || data.posts.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received no data.");
        } else {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            mTempStream = data;
            mAdapter.addData(data);
            mStreamMap.put(data.date, data);
            saveCache();
        }
        onLoadMoreComplete(null);
    }

    @Override
    public void onLoadMoreError(Throwable e) {
        LogUtils.v(TAG, "onLoadMoreError() ex=" + e);
        onLoadMoreComplete(e);
    }

    @Override
    public void onLoadMoreComplete(Throwable e) {
        LogUtils.v(TAG, "onLoadMoreComplete() ex=" + e);
        // The flag is cleared before handleComplete, so a retry button shown there can start a
        // refresh.
        setLoadingMore(false);
        mRecyclerView.onComplete();
        handleComplete(e);
    }

}
