/*
 * Shows the user's liked posts in an endless list whose header shows a like count, filling it
 * first from cache and then from the network. onActivityCreated shows the empty state and loads
 * the cache; a cache hit adds the cached posts, and both a hit and a connected miss start a reset
 * refresh. Refresh asks for posts newer than the first item and prepends them, while load more
 * asks for posts older than the last item and appends them. Both paths finish in handleComplete,
 * which compares the latest stream's total with the adapter count to decide whether more data
 * exists and which state to show. Like and unlike bus events edit the adapter and total at once
 * but defer the redraw and cache save until the next resume or unhide. The refreshing and
 * loading-more flags keep the two fetch paths from running at the same time.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.BaseStreamAdapter;
import com.talderex.daily.adapter.LikeStreamAdapter;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.model.ViewRenderer;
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

import java.util.ArrayList;

public class LikeStreamFragment extends BaseStreamFragment<Stream> {
    private static final String TAG = LikeStreamFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * saveCache writes no cache when the list holds more than this many posts; it does not trim
     * the list to fit.
     */
    public static final int LIKE_STREAM_CACHE_COUNT = 40;
    /**
     * Fixed date stamped on every like stream that saveCache builds.
     */
    public static final String LIKE_STREAM_DATE = "2000-01-01";
    @Bind(R.id.list)
    EndlessRecyclerView mRecyclerView;
    @Bind(R.id.empty)
    ErrorView mErrorView;
    private LikeStreamAdapter mAdapter;
    /**
     * Latest stream from the cache or the server; its total feeds the header and the has-more
     * check, and it stays null until the first cache or refresh result arrives.
     */
    private Stream mNewStream;
    /**
     * Recomputed by handleComplete; it starts false, so load-more requests are ignored until the
     * first load has finished.
     */
    private boolean mHasMoreData;
    /**
     * Set by bus events and consumed by checkNotifyChange, so changes made while the fragment is
     * hidden are redrawn and saved later.
     */
    private boolean mNotifyChange;

    public LikeStreamFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_like_stream, container, false);
        ButterKnife.bind(this, view);
        LogUtils.v(TAG, "onCreateView()");
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setContentView(mRecyclerView);
        mRecyclerView.addItemDecoration(MiscUtils.getDivider(getActivity()));
        mRecyclerView.enable(true); // make sure loadmore is on
        mRecyclerView.setOnLoadMoreListener(new EndlessRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final EndlessRecyclerView recyclerView) {
                // An in-flight load more makes this a no-op; during a refresh a toast is shown
                // instead; otherwise paging goes ahead only if handleComplete last found more
                // data.
                if (isLoadingMore()) {
                } else {
                    if (isRefreshing()) {
                        AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                    } else if (mHasMoreData) {
                        loadMore();
                    }
                }
            }
        });
        final ViewRenderer headerRender = new ViewRenderer() {
            @Override
            public void update(final View view) {
                // Reads the total on every render so event-driven changes appear after
                // notifyDataSetChanged; before any stream arrives the header shows 0.
                final int total = mNewStream == null ? 0 : mNewStream.total;
                TextView tv = (TextView) view.findViewById(R.id.like_stream_number);
                tv.setText(getString(R.string.like_stream_number, total));
            }
        };
        mAdapter = new LikeStreamAdapter(getActivity(), new ArrayList<Post>());
        mAdapter.setHeaderView(R.layout.lt_like_stream_header, headerRender);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemActionListener(new OnItemActionListener<View, Post>() {
            @Override
            public void onItemAction(int action, int position, View view, Post data) {
                // Items without data do not open the page view.
                if (data != null) {
                    showPageNav(position, StatUtils.FROM_LIST_LIKES, null);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.v(TAG, "onActivityCreated()");
        // Gives the screen an empty state while the asynchronous cache load runs.
        showEmpty();
        loadCache();
    }

    private void checkRefresh() {
        boolean wifi = NetworkUtils.isWifi(getApp());
        if (wifi) {
            refresh(false, false);
        } else {
            loadCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.v(TAG, "onResume()");
        checkNotifyChange("onResume");
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkNotifyChange("onHiddenChanged");
        }
    }

    /**
     * The flag is cleared first; handleComplete(null) then recomputes has-more and the empty or
     * content state from the edited count, and saveCache persists the edited list.
     */
    private void checkNotifyChange(String what) {
        if (mNotifyChange) {
            mNotifyChange = false;
            getAdapter().notifyDataSetChanged();
            handleComplete(null);
            saveCache();
        }
    }

    private void checkIfNeedRefresh() {
        LogUtils.v(TAG, "checkIfNeedRefresh() refresh data");
        StateMachine sm = StateMachine.getInstance();
        if (sm.isLikeDataChanged()) {
            sm.setLikeDataChanged(false);
            refresh(true, false);
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every task started here passes this fragment as its last argument, and this call cancels
        // the tasks tied to it.
        getApp().getTaskController().cancelAll(this);
    }

    @BusReceiver
    public void onEventMainThread(PostChangedEvent event) {
        // Events that arrive while the fragment is detached are dropped entirely, including the
        // deferred-redraw flag.
        if (isAdded()) {
            Post post = event.getPost();
            int action = event.getFlags();
            // bit 1: liked, bit 2: unliked
            if ((action & PostChangedEvent.FLAG_LIKE) != 0) {
                LogUtils.v(TAG, "onEvent() like event add to adapter.");
                // The contains check keeps a post that is already listed from being inserted a
                // second time at the top.
                if (!getAdapter().contains(post)) {
                    getAdapter().add(0, event.getPost());
                }
                if (mNewStream != null) {
                    // The total changes only when a stream is known; the header and the has-more
                    // check read it.
                    mNewStream.total++;
                }
            }
            if ((action & PostChangedEvent.FLAG_UNLIKE) != 0) {
                LogUtils.v(TAG, "onEvent() unlike event remove from adapter.");
                getAdapter().remove(event.getPost());
                if (mNewStream != null) {
                    mNewStream.total--;
                }
            }
            // Any nonzero flags, not only like or unlike, send the post to findAndUpdatePost.
            if (action != 0) {
                findAndUpdatePost(event.getPost());
            }
            // The flag is set even when the flags are zero; the redraw waits for onResume or
            // onHiddenChanged.
            mNotifyChange = true;
        }
    }

    /**
     * Example: with a total of 25 and 20 items, more data exists; with a total of 20 and 20 items,
     * load more is switched off and the no-more text is shown. A null stream counts as having more
     * data.
     */
    private void handleComplete(Throwable ex) {
        final int n = mAdapter.getCount();
        final boolean isEmpty = n == 0;
        mHasMoreData = mNewStream == null || mNewStream.total > n;
        if (!mHasMoreData) {
            mRecyclerView.enable(false);
            mRecyclerView.showText(getString(R.string.msg_likes_no_more_data));
        }
        // On success, an empty list shows the empty tip. On error, an empty list gets a retry
        // button, while a non-empty list keeps its content and shows a toast.
        if (ex == null) {
            if (isEmpty) {
                mErrorView.showImageText(R.string.msg_likes_empty_tips);
            } else {
                showContent(false);
            }
        } else {
            int errorResId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // A result of zero or less means no specific message was found, so the generic data
            // error is used.
            if (errorResId <= 0) {
                errorResId = R.string.error_data_error;
            }
            if (isEmpty) {
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        // Clicking retry while offline does nothing.
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                showButton(R.string.retry, errorResId, listener);
            } else {
                AndroidUtils.showToast(getApp(), errorResId);
                showContent(false);
            }
        }
    }

    @Override
    protected void showContent(final boolean animate) {
        super.showContent(animate);
        if (isAdded()) {
            getListView().setVisibility(View.VISIBLE);
            int size;
            if (mNewStream != null) {
                size = mNewStream.total;
            } else {
                size = mAdapter.getAllItems().size();
            }
            getAdapter().notifyDataSetChanged();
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
    protected void loadCache() {
        final TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
            @Override
            public void onTaskSuccess(final Stream stream, final Bundle bundle) {
                onCacheOk(stream);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle bundle) {
                onCacheError();
            }
        };
        getApp().getTaskController().doGetLikeStreamCache(callback, this);
    }

    @Override
    protected void saveCache() {
        final Stream stream = new Stream();
        stream.posts = mAdapter.getAllItems();
        // Uses the server total when one is known, otherwise the number of posts held.
        stream.total = mNewStream == null ? stream.posts.size() : mNewStream.total;
        stream.date = LIKE_STREAM_DATE;
        // Example: with 41 posts or with none, the method returns before writing anything.
        if (stream.posts == null || stream.posts.isEmpty() ||
                stream.posts.size() > LIKE_STREAM_CACHE_COUNT) {
            return;
        }
        // Hands the stream to the cache controller and then queues a disc save through the task
        // controller.
        getApp().getCacheController().putStream(stream);
        getApp().getTaskController().doSaveStreamDiscCache(stream, false, this);
    }

    @Override
    protected void onCacheOk(final Stream cache) {
        // The cache result replaces the stream even when it is null, which resets the total used
        // by handleComplete.
        mNewStream = cache;
        if (cache != null && cache.posts != null && !cache.posts.isEmpty()) {
            getAdapter().addAll(cache.posts);
        }
        checkContent();
        // A cache hit is always followed by a reset refresh, which clears the list on success
        // before adding the server posts.
        refresh(true, false);
    }

    @Override
    protected void onCacheError() {
        checkContent();
        if (NetworkUtils.isConnected(getApp())) {
            refresh(true, false);
        }
    }

    @Override
    public void refresh(final boolean reset, final boolean manual) {
        // Only one fetch runs at a time; a second call shows a toast and returns without starting
        // a request.
        if (!isRefreshing() && !isLoadingMore()) {
            setRefreshing(true);
        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }
        TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
            @Override
            public void onTaskSuccess(final Stream data, final Bundle params) {
                onRefreshOk(data, reset);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle params) {
                onRefreshError(ex, reset);
            }
        };
        String since = null;
        // Checked before the request so an empty screen gets full progress and a filled list gets
        // only the small indicator.
        final boolean empty = noContent();
        // A reset leaves since null to fetch from the start; otherwise a top post with id 123
        // gives since "123", which fetches only newer posts.
        if (!reset) {
            Post top = getAdapter().getFirst();
            if (top != null) {
                since = String.valueOf(top.id);
            }
        }
        getApp().getTaskController().doGetLikedStream(since, null, manual, callback, this);
        // A manual refresh shows no progress from here.
        if (!manual) {
            if (empty) {
                showProgress();
            } else {
                showProgressIndicator();
            }
        }
    }

    @Override
    public void onRefreshOk(final Stream stream, final boolean reset) {
        // On a reset the list is cleared even if the response then holds no posts, which leaves
        // the list empty.
        if (reset) {
            getAdapter().clear();
        }
        // A null response keeps the previous total.
        if (stream != null) {
            mNewStream = stream;
        }
        if (stream != null && stream.posts != null && !stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            // Newer posts go to the top, and the cache is saved only when posts arrived.
            getAdapter().addAll(0, stream.posts);
            saveCache();
        } else {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        }
        onRefreshComplete(null);
    }

    @Override
    public void onRefreshError(final Throwable ex, final boolean reset) {
        onRefreshComplete(ex);
    }

    @Override
    public void onRefreshComplete(final Throwable ex) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + ex);
        mRecyclerView.onComplete();
        hideProgressIndicator();
        // Clears the refreshing flag before handleComplete so that the next refresh, load more or
        // retry can pass its guard.
        setRefreshing(false);
        handleComplete(ex);
    }

    @Override
    public void loadMore() {
        LogUtils.v(TAG, "loadMore()");
        if (!isLoadingMore() && !isRefreshing()) {
            setLoadingMore(true);
        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }
        TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
            @Override
            public void onTaskSuccess(final Stream stream, final Bundle params) {
                onLoadMoreOk(stream);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle params) {
                onLoadMoreError(ex);
            }
        };
        // Pages backwards from the last post's id; with an empty adapter until stays null.
        String until = null;
        final Post last = getAdapter().getLast();
        if (last != null) {
            until = String.valueOf(last.id);
        }
        // since is null here, so only the until bound limits the request.
        getApp().getTaskController().doGetLikedStream(null, until, true, callback, this);
    }

    @Override
    public void onLoadMoreOk(final Stream stream) {
        LogUtils.v(TAG, "onLoadMoreOk() " + stream);
        if (stream != null) {
            mNewStream = stream;
        }
        if (stream != null && stream.posts != null && !stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received some data, size=" + stream.posts.size());
            // Older posts go to the end; unlike refresh, this path does not save the cache.
            mAdapter.addAll(stream.posts);
        } else {
            LogUtils.v(TAG, "onLoadMoreOk, received no data.");
        }
        onLoadMoreComplete(null);
    }

    @Override
    public void onLoadMoreError(final Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreError() ex=" + ex);
        onLoadMoreComplete(ex);
    }

    @Override
    public void onLoadMoreComplete(final Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreComplete() ex=" + ex);
        // Clears the loading-more flag before handleComplete so that paging can run again.
        setLoadingMore(false);
        mRecyclerView.onComplete();
        handleComplete(ex);
    }

    @Override
    protected void onItemClick(final RecyclerView listView, final View view, final int position) {
        // A position with no post does nothing.
        final Post post = (Post) getAdapter().getItem(position);
        if (post != null) {
            showPageNav(position, StatUtils.FROM_LIST_LIKES, null);
        }
    }
}
