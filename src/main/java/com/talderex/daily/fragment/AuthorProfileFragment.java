/*
 * Shows one author's posts in an endless list under an author header, fetched page by page through
 * the task controller. The user id from newInstance's arguments drives every request; refresh and
 * loadMore each call doGetAuthorStream and route the result through onRefreshOk or onLoadMoreOk,
 * which store the response in mNewStream and add its posts to the adapter. Every path ends in
 * handleComplete, which compares the adapter count with the stream's total to decide whether
 * paging may continue and whether to show content, an empty tip or an error. Bus events patch
 * posts or the follow state in place, and post changes are redrawn only on the next resume or
 * unhide.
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
import com.talderex.daily.adapter.AuthorStreamAdapter;
import com.talderex.daily.adapter.AuthorViewHelper;
import com.talderex.daily.adapter.BaseStreamAdapter;
import com.talderex.daily.api.model.AuthorStream;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.AuthorStateEvent;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.model.ViewRenderer;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.view.AuthorCardView;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import java.util.ArrayList;

public class AuthorProfileFragment extends BaseStreamFragment<AuthorStream> {
    private static final String TAG = AuthorProfileFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    // 数据变化时是否刷新
    private boolean mNotifyChange;
    private boolean mBusy;
    // 用户id
    private String mUserId;
    // 是否有更多数据
    private boolean mHasMoreData;
    /**
     * Created in onViewCreated, so getAdapter returns null before the view exists; posts are
     * inserted at the top by refresh and appended by load-more.
     */
    private AuthorStreamAdapter mAdapter;

    @Bind(R.id.list)
    EndlessRecyclerView mRecyclerView;
    @Bind(R.id.empty)
    ErrorView mErrorView;


    /**
     * Latest non-null response from a refresh or load-more, null until the first success; the
     * header renderer reads its author and handleComplete reads its total.
     */
    private AuthorStream mNewStream;

    /**
     * The id travels in the arguments bundle rather than a field so it survives fragment
     * recreation; onCreate reads it back under the same key.
     */
    public static AuthorProfileFragment newInstance(final String userId) {
        AuthorProfileFragment fragment = new AuthorProfileFragment();
        final Bundle args = new Bundle();
        args.putString(AppIntents.EXTRA_UID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mUserId stays null and is passed as is to every stream request and to
        // the reading page extras.
        final Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getString(AppIntents.EXTRA_UID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fm_author_stream, container, false);
        // Fills mRecyclerView and mErrorView through the generated binder; onViewCreated depends
        // on both being set here.
        ButterKnife.bind(this, v);
        LogUtils.v(TAG, "onCreateView()");
        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setContentView(mRecyclerView);
        // 配置recyclerView
        mRecyclerView.addItemDecoration(MiscUtils.getDivider(getActivity()));
        // Paging is switched on here and switched off by handleComplete once the stream total has
        // been reached.
        mRecyclerView.enable(true);
        mRecyclerView.setOnLoadMoreListener(new EndlessRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final EndlessRecyclerView endlessRecyclerView) {
                // While a load-more is in flight the event is dropped silently; during a refresh
                // the user gets a toast; otherwise a page is requested only if the last
                // handleComplete found more data.
                if (!isLoadingMore()) {
                    if (isRefreshing()) {
                        AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                    } else if (mHasMoreData) {
                        loadMore();
                    }
                }
            }
        });

        // 配置adapter
        ViewRenderer headerRender = new ViewRenderer() {
            @Override
            public void update(final View v) {
                final DailyAuthor author = mNewStream.author;
                if (author != null && author.id != null) {
                    final View simpleAuthorHeader = ButterKnife.findById(v, R.id.simple_author_header);
                    final AuthorViewHelper simpleAuthorViewHelper = new AuthorViewHelper(simpleAuthorHeader);
                    final AuthorCardView verifiedAuthorHeader = ButterKnife.findById(v, R.id.verified_author_header);
                    if (author.isVerified) {
                        simpleAuthorHeader.setVisibility(View.GONE);
                        verifiedAuthorHeader.setVisibility(View.VISIBLE);
                        verifiedAuthorHeader.setData(author);
                    } else {
                        verifiedAuthorHeader.setVisibility(View.GONE);
                        simpleAuthorHeader.setVisibility(View.VISIBLE);
                        simpleAuthorViewHelper.setData(author);
                    }
                }
            }
        };

        // The list starts empty; the header layout is attached before the adapter is set on the
        // list.
        mAdapter = new AuthorStreamAdapter(getActivity(), new ArrayList<Post>());
        mAdapter.setHeaderView(R.layout.lt_author_stream_header, headerRender);
        mRecyclerView.setAdapter(mAdapter);
        // Every command value opens the reading page at the tapped position, carrying the author's
        // user id in the extras.
        mAdapter.setOnItemActionListener(new OnItemActionListener<View, Post>() {
            @Override
            public void onItemAction(final int command, final int position, final View actionView, final Post item) {
                if (item != null) {
                    final Bundle extras = new Bundle();
                    extras.putString(AppIntents.EXTRA_UID, mUserId);
                    showPageNav(position, StatUtils.FROM_AUTHOR_PROFILE, extras);
                }
            }
        });

    }

    /**
     * Updates the action bar title with the author's name and redraws the whole adapter so the
     * header renderer picks up the new author data.
     */
    private void updateAuthorHeader() {
        if (mNewStream == null || mNewStream.author == null) {
            return;
        }

        final DailyAuthor author = mNewStream.author;
        setActionBarTitle(getString(R.string.subscribed_author_profile, author.name));
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.v(TAG, "onActivityCreated()");

        // The list is still empty here, so the non-manual refresh below shows the full progress
        // view rather than the small indicator.
        showEmpty();
        refresh(false, false);
    }

    /**
     * On Wi-Fi asks for a fresh first page; on any other connection falls back to loadCache.
     */
    private void checkRefresh() {
        final boolean network = NetworkUtils.isWifi(getApp());
        if (network) {
            refresh(false, false);
        } else {
            loadCache();
        }
    }

    /**
     * The cache hooks in this class are empty: nothing is stored or read, so the saveCache calls
     * after a refresh or a post change have no effect.
     */
    @Override
    protected void onCacheOk(final AuthorStream data) {
    }

    @Override
    protected void onCacheError() {
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.v(TAG, "onResume()");
        // The base onResume has already redrawn the adapter; this additionally applies any post
        // change recorded while the fragment was away.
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
     * Clears the flag before acting so one batch of changes is applied once; handleComplete(null)
     * then recomputes paging and the empty or content state for the updated list.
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
     * Consumes the global like-changed flag, clearing it first, and refreshes with first set so
     * the adapter is cleared before the new posts go in.
     */
    private void checkIfNeedRefresh() {
        LogUtils.v(TAG, "checkIfNeedRefresh() refresh data");
        final StateMachine sm = StateMachine.getInstance();
        if (sm.isLikeDataChanged()) {
            sm.setLikeDataChanged(false);
            // 替换当前所有数据
            refresh(true, false);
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
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the work the task controller holds for this fragment, the same object passed as
        // the last argument of doGetAuthorStream, so no callback reaches a destroyed fragment.
        getApp().getTaskController().cancelAll(this);
    }

    @Override
    protected void saveCache() {
    }

    @Override
    protected void loadCache() {
    }

    /**
     * Copies only the follow state from the event onto the current stream's author and refreshes
     * the header; it is ignored before the first stream arrives or when the event has no author.
     */
    @BusReceiver
    public void onEventMainThread(final AuthorStateEvent event) {
        final DailyAuthor author = event.getAuthor();
        if (author == null) {
            return;
        }
        if (mNewStream != null && mNewStream.author != null) {
            mNewStream.author.isFollowed = author.isFollowed;
            updateAuthorHeader();
        }
    }

    @BusReceiver
    public void onEventMainThread(final PostChangedEvent event) {
        // Events are ignored while the fragment is detached; for an attached fragment the redraw
        // is always deferred through mNotifyChange, even when the flags are zero and no post was
        // copied.
        if (isAdded()) {
            final Post post = event.getPost();
            final int flags = event.getFlags();
            // Bit 1 (liked) and bit 2 (unliked) do not change which posts are the author's. Any
            // non-zero flags copy the event's post into its matching item.
            if (flags != 0) {
                findAndUpdatePost(post);
            }
            mNotifyChange = true;
        }
    }

    /**
     * 刷新出错或加载更多出错或完成之后调用，用来显示相关的提示文字或按钮
     *
     * @param ex 错误对象，成功完成时为 null
     */
    private void handleComplete(final Throwable ex) {
        // 检查是否还有更多数据
        int count = getAdapter().getCount();
        // Example: with a total of 25 and 20 posts loaded paging continues; with a total of 20 and
        // 20 loaded the list is disabled and shows the no-more text. A null stream counts as
        // having more data.
        boolean isEmpty = (count == 0);
        mHasMoreData = mNewStream == null || mNewStream.total > count;
        if (!mHasMoreData) {
            // 提示已经没有更多数据了，不能继续翻页
            mRecyclerView.enable(false);
            mRecyclerView.showText(getString(R.string.msg_author_posts_no_more_data));
        }

        if (ex == null) {
            if (isEmpty) {
                mErrorView.showImageText(R.string.msg_author_stream_empty_tips);
            } else {
                showContent(false);
            }
        } else {
            // Falls back to the generic data error text when the handler gives no positive
            // resource id.
            int messageResId = ErrorHandler.getErrorMessageId(getApp(), ex);
            if (messageResId <= 0) {
                messageResId = R.string.error_data_error;
            }
            // 出错了，可能没数据，可能有数据
            if (isEmpty) {
                // With no posts, the error view offers a retry button that refreshes only when a
                // network connection is present; with posts already shown, a toast reports the
                // error and the list stays visible.
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                showButton(R.string.retry, messageResId, listener);

            } else {
                AndroidUtils.showToast(getApp(), messageResId);
                showContent(false);
            }
        }

    }

    @Override
    protected void showContent(final boolean progress) {
        // After the error view switches to content, the list is also made visible explicitly while
        // the fragment is attached.
        super.showContent(progress);
        if (this.isAdded()) {
            getListView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void refresh(final boolean first, final boolean manual) {
        // Refresh and load-more exclude each other: while either is running a new refresh is
        // refused with a toast, and the refreshing flag is set before the request starts.
        if (isRefreshing() || isLoadingMore()) {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }
        setRefreshing(true);
        TaskCallback<AuthorStream> callback = new SimpleTaskCallback<AuthorStream>() {
            @Override
            public void onTaskSuccess(final AuthorStream stream, final Bundle extras) {
                onRefreshOk(stream, first);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                onRefreshError(ex, first);
            }
        };

        // Captured before the request so the progress style reflects the list as it was: full
        // progress when empty, the small indicator when posts are showing; a manual refresh shows
        // neither.
        final boolean hasContent = !noContent();

        final String after;
        if (first) {
            after = null;
        } else {
            final Post post = getAdapter().getFirst();
            after = post != null ? String.valueOf(post.id) : null;
        }
        // 刷新总是从第一页开始加载
        getApp().getTaskController().doGetAuthorStream(mUserId, null, callback, this);

        if (!manual) {
            if (!hasContent) {
                showProgress();
            } else {
                showProgressIndicator();
            }
        }
    }

    /**
     * 刷新成功
     *
     * @param stream
     * @param first
     */
    @Override
    public void onRefreshOk(final AuthorStream stream, final boolean first) {
        // With first set the old posts are dropped; otherwise the new posts are placed at index 0,
        // ahead of those already listed.
        if (first) {
            getAdapter().clear();
        }

        if (stream != null) {
            // Any non-null stream replaces mNewStream and refreshes the header, even when it
            // carries no posts, so the stream total stays current.
            mNewStream = stream;
            updateAuthorHeader();
        }

        if (stream != null && stream.posts != null && !stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            getAdapter().addAll(0, stream.posts);

            // 保存缓存
            saveCache();

        } else {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        }
        // Called with null even when no posts arrived, so handleComplete can show the empty tip.
        onRefreshComplete(null);
    }

    /**
     * 刷新出错
     *
     * @param ex    错误
     * @param first 是否是第一页自动加载的
     */
    @Override
    public void onRefreshError(final Throwable ex, final boolean first) {
        onRefreshComplete(ex);
    }

    /**
     * 刷新完毕（成功或失败）之后的扫尾工作
     *
     * @param ex 错误
     */
    @Override
    public void onRefreshComplete(final Throwable ex) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + ex);
        // Ends the list's loading state and the indicator, then clears the refreshing flag so
        // later refresh or loadMore calls are accepted, and only then updates the visible state.
        mRecyclerView.onComplete();
        hideProgressIndicator();
        setRefreshing(false);
        handleComplete(ex);

    }

    /**
     * 加载更多
     */
    @Override
    public void loadMore() {
        LogUtils.v(TAG, "loadMore()");
        if (isLoadingMore() || isRefreshing()) {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }
        setLoadingMore(true);
        TaskCallback<AuthorStream> callback = new SimpleTaskCallback<AuthorStream>() {
            @Override
            public void onTaskSuccess(final AuthorStream stream, final Bundle extras) {
                onLoadMoreOk(stream);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                onLoadMoreError(ex);
            }
        };

        // Pages backwards from the last listed post: a last post with id 1234 sends "1234"; an
        // empty adapter sends null and gets the first page.
        String before = null;
        final Post post = getAdapter().getLast();
        if (post != null) {
            before = String.valueOf(post.id);
        }
        getApp().getTaskController().doGetAuthorStream(mUserId, before, callback, this);
    }

    /**
     * 加载更多成功
     *
     * @param stream 结果对象
     */
    @Override
    public void onLoadMoreOk(final AuthorStream stream) {
        LogUtils.v(TAG, "onLoadMoreOk()");
        if (stream != null) {
            // Kept even when the page is empty so handleComplete compares against the newest
            // total.
            mNewStream = stream;
        }

        if (stream != null && stream.posts != null && !stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            mAdapter.addAll(stream.posts);

        } else {
            LogUtils.v(TAG, "onLoadMoreOk, received no data.");
        }
        onLoadMoreComplete(null);
    }

    /**
     * 加载更多出错
     *
     * @param ex 错误
     */
    @Override
    public void onLoadMoreError(final Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreError() ex=" + ex);
        onLoadMoreComplete(ex);
    }

    /**
     * 加载更多完成
     *
     * @param ex 错误
     */
    @Override
    public void onLoadMoreComplete(final Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreComplete() ex=" + ex);
        // The flag is cleared first so the state shown by handleComplete does not block the next
        // load-more.
        setLoadingMore(false);
        mRecyclerView.onComplete();
        handleComplete(ex);
    }

    @Override
    protected void onItemClick(final RecyclerView listView, final View itemView, final int position) {
        // Reached through the base class's AdapterView click bridge and behaves like the adapter's
        // item action: opens the reading page at this position with the user id.
        final Post post = (Post) getAdapter().getItem(position);
        if (post != null) {
            final Bundle extras = new Bundle();
            extras.putString(AppIntents.EXTRA_UID, mUserId);
            showPageNav(position, StatUtils.FROM_AUTHOR_PROFILE, extras);
        }
    }

}
