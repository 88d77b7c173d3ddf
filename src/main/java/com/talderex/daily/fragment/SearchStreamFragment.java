/*
 * Shows paged search results for one keyword in an endless list, with an error view that replaces
 * the list when it is empty or a load fails. refresh fetches from offset zero and loadMore
 * advances the offset by one page of 20. Both go through the task controller with this fragment as
 * the tag, and their success and failure callbacks all end in handleComplete. handleComplete uses
 * the adapter's count, the last stream's total and a result cap to decide whether the list footer
 * stays enabled and whether the list, empty-result tips or a retry button is shown. Post change
 * events only set a flag, which is acted on when the fragment resumes or becomes visible again.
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
import com.talderex.daily.adapter.SearchStreamAdapter;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import java.util.ArrayList;

public class SearchStreamFragment extends BaseStreamFragment<Stream> {

    private static final boolean DEBUG = false;
    private static final String TAG = SearchStreamFragment.class.getSimpleName();

    /**
     * Bound by the generated binder; onViewCreated makes the list its content view so it can swap
     * between list and messages.
     */
    @Bind(R.id.empty)
    ErrorView mErrorView;
    @Bind(R.id.list)
    EndlessRecyclerView mRecyclerView;

    private SearchStreamAdapter mAdapter;
    private String mKeyword;
    /**
     * Recomputed by every handleComplete; the load-more listener fetches only while it is true.
     */
    private boolean mHasMoreData;
    /**
     * Offset of the last requested page: refresh resets it to 0, loadMore adds 20 and takes the
     * step back if the request fails.
     */
    private int mStart;
    /**
     * Last non-null stream received; its total bounds paging in handleComplete, and while it is
     * null the total counts as 0.
     */
    private Stream mNewStream;
    /**
     * Set by post change events and consumed once by checkNotifyChange.
     */
    private boolean mNotifyChange;

    /**
     * The keyword travels in the arguments bundle so onCreate can read it back whenever the
     * fragment is created.
     */
    public static SearchStreamFragment newInstance(String keyword) {
        SearchStreamFragment f = new SearchStreamFragment();
        Bundle args = new Bundle();
        args.putString(AppIntents.EXTRA_KEYWORD, keyword);
        f.setArguments(args);
        return f;
    }

    public SearchStreamFragment() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mKeyword stays null and is sent as is with every search request.
            mKeyword = bundle.getString(AppIntents.EXTRA_KEYWORD);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_search_stream, container, false);
        ButterKnife.bind(this, rootView);
        LogUtils.v(TAG, "onCreateView()");
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setContentView(mRecyclerView);
        mRecyclerView.addItemDecoration(MiscUtils.getDivider(getActivity()));
        mRecyclerView.enable(true);
        // A trigger during a refresh only shows a toast, a trigger during a running load-more is
        // ignored, and otherwise a page is fetched only if handleComplete last found more data.
        mRecyclerView.setOnLoadMoreListener(new EndlessRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(EndlessRecyclerView recyclerView) {
                if (!isLoadingMore()) {
                    if (isRefreshing()) {
                        AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                        return;
                    }
                    if (mHasMoreData) {
                        loadMore();
                    }
                }
            }
        });
        // 创建Adapter
        mAdapter = new SearchStreamAdapter(getActivity(), new ArrayList<Post>());
        mRecyclerView.setAdapter(mAdapter);
        // Item actions with a non-null post open that post's page, carrying the keyword along.
        mAdapter.setOnItemActionListener(new OnItemActionListener<View,Post>(){
            @Override
            public void onItemAction(int action, int position, View view, Post post) {
                if(post != null){
                    showPageNavFromSearch(post);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.v(TAG, "onActivityCreated()");
        // The first refresh happens here rather than in onViewCreated, after the empty state is
        // shown.
        StatUtils.onSearchStreamOpenEvent(getActivity(), mKeyword);
        // 显示空进度条
        showEmpty();
        // 刷新数据
        refresh(false, false);
    }

    /**
     * On Wi-Fi this fetches fresh results; otherwise it falls back to loadCache, which does
     * nothing in this class.
     */
    private void checkRefresh() {
        boolean isWifi = NetworkUtils.isWifi(getApp());
        if (isWifi) {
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkNotifyChange("onHiddenChanged");
        }
    }

    /**
     * The flag is cleared first so repeated calls apply a batch of events once;
     * handleComplete(null) then re-derives the footer and empty state from the current adapter
     * count.
     */
    private void checkNotifyChange(final String from) {
        if (mNotifyChange) {
            mNotifyChange = false;
            getAdapter().notifyDataSetChanged();
            handleComplete(null);
            saveCache();
        }
    }

    /**
     * Consumes the shared like-data-changed flag of the StateMachine singleton and, when it was
     * set, refreshes with reset so the list is rebuilt.
     */
    private void checkIfNeedRefresh() {
        LogUtils.v(TAG, "checkIfNeedRefresh() refresh data");
        final StateMachine sm = StateMachine.getInstance();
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
        // Cancel All Tasks started with this request tag
        getApp().getTaskController().cancelAll(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    @BusReceiver
    public void onEventMainThread(PostChangedEvent event) {
        // Events arriving while the fragment is not attached are dropped, flag included.
        if (isAdded()) {
            Post post = event.getPost();
            final int flags = event.getFlags();
            // Flag bit 1 (liked) and bit 2 (unliked) do not change which posts match the search.
            if (flags != 0) {
                // Any nonzero flag value updates the matching post in the adapter.
                findAndUpdatePost(post);
            }
            // The redraw waits for checkNotifyChange, even for events whose flags are zero.
            mNotifyChange = true;
        }
    }


    /**
     * 刷新或加载更多完成，处理各种情况
     */
    private void handleComplete(final Throwable ex) {
        // Example: total 45 with 40 posts listed means more data, provided 40 is also under
        // Constants.SEARCH_RESULTS_MAX; at 45 posts or at the cap the footer is disabled with the
        // no-more-data text. A null mNewStream gives total 0, so no more pages are requested.
        final int total = mNewStream == null ? 0 : mNewStream.total;
        int currentCount = getAdapter().getCount();
        final boolean noContent = currentCount == 0;
        mHasMoreData = currentCount < total && currentCount < Constants.SEARCH_RESULTS_MAX;

        if (!mHasMoreData) {
            // 没有更多数据，禁用底部条
            mRecyclerView.enable(false);
            mRecyclerView.showText(getString(R.string.search_no_more_data));
        } else {
            mRecyclerView.enable(true);
            mRecyclerView.showEmpty();
        }

        // On success an empty adapter shows the empty-results tips, otherwise the list.
        if (ex == null) { // 请求没发生错误
            if (noContent) {
                mErrorView.showImageText(R.string.msg_search_results_empty_tips);
            } else {
                showContent(false);
            }
        } else {
            int errorMessageId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // Non-positive ids from ErrorHandler fall back to the generic data error message.
            if (errorMessageId <= 0) {
                errorMessageId = R.string.error_data_error;
            }

            // With nothing listed the error view offers a retry that refreshes only when a network
            // connection exists; with posts listed the error becomes a toast and the list stays.
            if (noContent) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                // 手动刷新按钮
                showButton(R.string.retry, errorMessageId, listener);
            } else {
                // 显示错误消息
                AndroidUtils.showToast(getApp(), errorMessageId);
                showContent(false);
            }
        }
    }


    @Override
    protected void showContent(boolean animation) {
        super.showContent(animation);
        if (isAdded()) {
            getListView().setVisibility(View.VISIBLE);
            int count = 0;
            if (mNewStream != null) {
                count = mNewStream.total;
            } else {
                count = mAdapter.getAllItems().size();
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
    protected void loadCache() {

    }

    @Override
    protected void saveCache() {

    }

    @Override
    protected void onCacheOk(Stream stream) {

    }

    @Override
    protected void onCacheError() {

    }

    @Override
    public void refresh(boolean reset, boolean manual) {
        // Only one request runs at a time: asking for a refresh during a refresh or load-more
        // shows a toast instead.
        if (!isRefreshing() && !isLoadingMore()) {
            setRefreshing(true);
            // reset is applied only in onRefreshOk, after the response arrives, so the old list
            // stays visible until then.
            TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
                @Override
                public void onTaskSuccess(Stream pageStream, Bundle extras) {
                    onRefreshOk(pageStream, reset);
                }

                @Override
                public void onTaskFailure(Throwable error, Bundle extras) {
                    onRefreshError(error, reset);
                }
            };
            // Checked before the request so the choice reflects the list as it was: full-screen
            // progress for an empty list, a small indicator otherwise, and neither for a manual
            // refresh.
            boolean isEmpty = noContent();
            mStart = 0;
            // Passing this as the tag lets onDestroy cancel the request.
            getApp().getTaskController().doGetSearchStream(
                    mKeyword, mStart, callback, this);
            if (!manual) {
                if (isEmpty) {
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
    public void onRefreshOk(Stream stream, boolean reset) {
        // Without reset the new page is inserted ahead of the posts already listed.
        if (reset) {
            getAdapter().clear();
        }
        if (stream != null) {
            // A null stream keeps the previous mNewStream, so its total still governs paging.
            mNewStream = stream;
        }
        if (stream == null || stream.posts == null || stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        } else {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            getAdapter().addAll(0, stream.posts);
            saveCache();
        }
        onRefreshComplete(null);
    }

    @Override
    public void onRefreshError(Throwable ex, boolean reset) {
        onRefreshComplete(ex);
    }

    @Override
    public void onRefreshComplete(final Throwable ex) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + ex);
        // The recycler's loading footer is settled before the refreshing flag is cleared, so
        // handleComplete sees a finished refresh.
        mRecyclerView.onComplete();
        hideProgressIndicator();
        setRefreshing(false);
        handleComplete(ex);
    }

    @Override
    public void loadMore() {
        LogUtils.v(TAG, "loadMore()");
        if (!isLoadingMore() && !isRefreshing()) {
            // The offset advances before the request: the first loadMore asks from 20, the next
            // from 40; the failure callback subtracts 20 again so a retry asks for the same page.
            mStart += 20;
            setLoadingMore(true);
            TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
                @Override
                public void onTaskSuccess(Stream pageStream, Bundle extras) {
                    onLoadMoreOk(pageStream);
                }

                @Override
                public void onTaskFailure(Throwable ex, Bundle extras) {
                    mStart -= 20;
                    onLoadMoreError(ex);
                }
            };
            getApp().getTaskController().doGetSearchStream(
                    mKeyword, mStart, callback, this);
        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
        }
    }

    @Override
    public void onLoadMoreOk(Stream stream) {
        LogUtils.v(TAG, "onLoadMoreOk()");
        if (stream != null) {
            mNewStream = stream;
        }
        if (stream == null || stream.posts == null || stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received no data.");
        } else {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            // Appended at the end, whereas refresh inserts at the top.
            mAdapter.addAll(stream.posts);
        }
        onLoadMoreComplete(null);
    }

    @Override
    public void onLoadMoreError(Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreError() ex=" + ex);
        onLoadMoreComplete(ex);
    }

    @Override
    public void onLoadMoreComplete(Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreComplete() ex=" + ex);
        // Cleared before handleComplete re-enables the footer, so the next load-more trigger is
        // not blocked.
        setLoadingMore(false);
        handleComplete(ex);
    }

    @Override
    protected void onItemClick(RecyclerView listView, View view, int position) {
        // Same navigation as the adapter's item action listener; a null item at the position is
        // ignored.
        Post post = (Post) getAdapter().getItem(position);
        if (post != null) {
            showPageNavFromSearch(post);
        }
    }

    private void showPageNavFromSearch(final Post post) {
        // Passes the post id together with the current keyword.
        UIUtils.showPageNavFromSearch(getActivity(), post.id, mKeyword);
    }
}
