/*
 * Shows one author's posts in a pull-to-refresh list, with an author header above the list and a
 * loading footer below it. onActivityCreated starts the first refresh. refresh and loadMore each
 * request the stream through the app's task controller, and their callbacks pass through
 * onRefreshComplete or onLoadMoreComplete into handleComplete. handleComplete picks the empty,
 * error or content state and recomputes whether reaching the end may load more. The base class's
 * refreshing and loading-more flags are checked before each request, so that requests do not
 * overlap. mNewStream keeps the latest response, while a PostChangedEvent sets mNotifyChange so
 * that onResume or unhiding redraws the list.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.daily.R;
import com.talderex.daily.adapter.AuthorStreamAdapter;
import com.talderex.daily.adapter.AuthorViewHolder;
import com.talderex.daily.adapter.BaseStreamAdapter;
import com.talderex.daily.api.model.Author;
import com.talderex.daily.api.model.AuthorStream;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.talderex.daily.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import java.util.ArrayList;

public class AuthorStreamFragment extends BaseStreamFragment<AuthorStream> {

    private static final boolean DEBUG = false;
    private static final String TAG = AuthorStreamFragment.class
            .getSimpleName();

    /**
     * The author id travels in the arguments bundle so it survives recreation; onCreate reads it
     * back into mUserId.
     */
    public static AuthorStreamFragment newInstance(String uid) {
        AuthorStreamFragment fragment = new AuthorStreamFragment();
        Bundle args = new Bundle();
        args.putString(AppIntents.EXTRA_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled by the generated injector in onCreateView and used directly from onViewCreated
     * onwards.
     */
    @InjectView(R.id.pulltorefresh)
    PullToRefreshListView mPullToRefresh;
    @InjectView(R.id.empty)
    ErrorView mErrorView;

    private String mUserId;
    private ListView mListView;
    private ViewGroup mHeaderView;
    private LoadingView mFooterView;

    private AuthorViewHolder mAuthorViewHolder;

    /**
     * Set when a PostChangedEvent arrives and cleared by checkNotifyChange, which defers the
     * redraw until the page is visible again.
     */
    private boolean mNotifyChange;
    /**
     * Whether reaching the last list item should start loadMore; it is recomputed in
     * handleComplete after every load.
     */
    private boolean mEnableLoadMore;

    private AuthorStreamAdapter mAdapter;
    /**
     * The latest stream returned by a refresh or load more; its author fills the header and its
     * total limits paging.
     */
    private AuthorStream mNewStream;

    public AuthorStreamFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString(AppIntents.EXTRA_UID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fm_column_stream,
                container, false);
        // Injection must happen here, because onViewCreated uses mPullToRefresh and mErrorView
        // directly.
        ButterKnife.inject(this, rootView);
        LogUtils.v(TAG, "onCreateView()");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the error view swap between itself and the list when the empty, error or content
        // state is shown.
        mErrorView.setContentView(mPullToRefresh);

        // Pull gestures are disabled, so the refresh listener below fires only if the mode is
        // changed; paging comes from the last-item listener instead.
        mPullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefresh.setShowIndicator(false);

        mPullToRefresh.getLoadingLayoutProxy();
        mPullToRefresh
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        LogUtils.v(TAG,
                                "onPullDownToRefresh()");
                        // A pull made while another load runs is rejected with a toast, and the
                        // pull animation is ended at once so it does not stay on screen.
                        if (!isRefreshing() && !isLoadingMore()) {
                            refresh(true, true);
                        } else {
                            AndroidUtils
                                    .showToast(
                                            getApp(),
                                            R.string.msg_data_loading_in_progress);
                            mPullToRefresh.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        LogUtils.v(TAG,
                                "onPullUpToRefresh()");
                        // no use
                    }
                });
        mPullToRefresh
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        LogUtils.v(TAG,
                                "onLastItemVisible() mEnableLoadMore="
                                        + mEnableLoadMore);
                        // Stops here when the last load found that no more posts remain.
                        if (mEnableLoadMore) {
                        } else {
                            return;
                        }
                        // A load more that is already running is ignored silently, while a running
                        // refresh gets a toast.
                        if (!isLoadingMore()) {
                            if (isRefreshing()) {
                                AndroidUtils
                                        .showToast(
                                                getApp(),
                                                R.string.msg_data_loading_in_progress);
                            } else {
                                loadMore();
                            }
                        }
                    }
                });
        mListView = mPullToRefresh.getRefreshableView();
        final LayoutInflater lif = LayoutInflater.from(getActivity());
        mFooterView = (LoadingView) lif.inflate(
                R.layout.lt_loading, null);
        // The footer starts as empty text; loadMore switches it to progress and onLoadMoreComplete
        // switches it back.
        mFooterView.showText("");
        // The header and footer are added as non-selectable views, so list positions include the
        // header while the adapter's count does not.
        mListView.addFooterView(mFooterView, null, false);
        mHeaderView = (ViewGroup) lif.inflate(
                R.layout.lt_author_stream_header, null);
        mAuthorViewHolder = new AuthorViewHolder(mHeaderView);
        mListView.addHeaderView(mHeaderView, null, false);

        // The adapter starts empty; onRefreshOk and onLoadMoreOk fill it.
        mAdapter = new AuthorStreamAdapter(getActivity(), new ArrayList<Post>());
        mListView.setHeaderDividersEnabled(true);
        mListView.setFooterDividersEnabled(false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        LogUtils.v(TAG, "onViewCreated()");
    }

    private void updateAuthorHeader() {
        // There is nothing to show until a response with an author arrives, so the header keeps
        // its layout defaults until then.
        if (mNewStream == null) {
            return;
        }
        if (mNewStream.author == null) {
            return;
        }
        final Author author = mNewStream.author;
        // One listener is shared, so both the avatar and the button open the author's alt URL.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.openUrl(getApp(), author.alt);
            }
        };
        mAuthorViewHolder.name.setText(author.name);
        mAuthorViewHolder.button.setOnClickListener(onClickListener);
        mAuthorViewHolder.icon.setOnClickListener(onClickListener);

        ImageUtils.displayImage(author.largeAvatar, mAuthorViewHolder.icon,
                ImageUtils.getAvatarOptions());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.v(TAG, "onActivityCreated()");
        // Starts from the empty state, then fetches without clearing the list and without a pull
        // animation.
        showEmpty();
        refresh(false, false);
    }

    private void checkRefresh() {
        // On Wi-Fi the stream is fetched again; otherwise only the cache is read.
        final boolean isWifiConnected = NetworkUtils.isWifi(getApp());
        if (isWifiConnected) {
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

    private void goTop() {
        // Posting to the view defers the jump until the messages already queued on the main
        // thread, such as a pending layout, have run.
        getView().post(new Runnable() {
            @Override
            public void run() {
                final ListView listView = getListView();
                listView.setSelection(0);
            }
        });
    }

    private void checkNotifyChange(final String from) {
        // Consumes the flag so one pending change redraws only once: the adapter refreshes,
        // handleComplete re-evaluates the state with no error, and the cache is saved.
        if (!mNotifyChange) {
            return;
        }
        mNotifyChange = false;
        getAdapter().notifyDataSetChanged();
        handleComplete(null);
        saveCache();
    }

    private void checkIfNeedRefresh() {
        LogUtils.v(TAG, "checkIfNeedRefresh() refresh data");
        final StateMachine sm = StateMachine.getInstance();
        // The shared flag is reset first so one change triggers one refresh, and reset=true clears
        // the list before the new posts arrive.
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
        // Cancels the tasks that refresh and loadMore registered with this fragment as their tag.
        getApp().getTaskController().cancelAll(this);
    }

    public void onEventMainThread(PostChangedEvent event) {
        // Events can arrive while the fragment is detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        final Post post = event.getPost();
        final int flags = event.getFlags();
        // bit 1: liked, bit 2: unliked. Neither changes which posts are the author's.
        if (flags != 0) {
            // Any set flag updates the matching post in place; the list itself is redrawn later
            // through mNotifyChange.
            findAndUpdatePost(post);
        }
        mNotifyChange = true;
    }

    private void showPullRefreshing() {
        LogUtils.v(TAG, "showPullRefreshing()");
        mPullToRefresh.setRefreshing(true);
    }

    private void hidePullRefreshing() {
        LogUtils.v(TAG, "hidePullRefreshing()");
        mPullToRefresh.onRefreshComplete();
    }

    private void handleComplete(Throwable ex) {
        final BaseStreamAdapter adapter = getAdapter();
        final int count = adapter.getCount();
        final boolean empty = count == 0;
        // More can be loaded while the stream's total exceeds the posts held. For example, a total
        // of 45 with 20 loaded gives true, and 45 of 45 gives false. Before any response arrives
        // it stays enabled.
        mEnableLoadMore = mNewStream != null ? (mNewStream.total > count) : true;
        if (ex == null) {
            if (empty) {
                mErrorView.showImageText(R.string.msg_author_stream_empty_tips);
            } else {
                showContent(false);
            }
        } else {
            int resId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // A non-positive id means the handler found no specific message, so a generic error
            // message is used.
            if (resId <= 0) {
                resId = R.string.error_data_error;
            }
            // With no posts, the error fills the screen with a retry button; with posts already
            // listed, a toast reports the error and keeps them visible.
            if (empty) {
                final View.OnClickListener retryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        // Retry is ignored while offline.
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                showButton(R.string.retry, resId, retryListener);
            } else {
                AndroidUtils.showToast(getApp(), resId);
                showContent(false);
            }
        }
    }

    @Override
    protected void showContent(boolean animation) {
        super.showContent(animation);
        // Only touches the list while attached, since the list belongs to this fragment's view.
        if (isAdded()) {
            final ListView listView = getListView();
            listView.setVisibility(View.VISIBLE);
            final int total;
            if (mNewStream != null) {
                total = mNewStream.total;
            } else {
                total = mAdapter.getAllItems().size();
            }
        }
    }

    @Override
    protected ErrorView getErrorView() {
        return mErrorView;
    }

    @Override
    protected ListView getListView() {
        return mListView;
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
    protected void onCacheOk(AuthorStream result) {

    }

    @Override
    protected void onCacheError() {
    }

    @Override
    public void refresh(final boolean reset, final boolean pullRefresh) {
        // Refuses to start while another refresh or load more is running.
        if (isRefreshing() || isLoadingMore()) {
            AndroidUtils.showToast(getApp(),
                    R.string.msg_data_loading_in_progress);
            return;
        }
        setRefreshing(true);
        final TaskCallback<AuthorStream> callback = new SimpleTaskCallback<AuthorStream>() {
            @Override
            public void onTaskSuccess(AuthorStream stream, Bundle extras) {
                onRefreshOk(stream, reset);
            }

            @Override
            public void onTaskFailure(final Throwable e, Bundle extras) {
                onRefreshError(e, reset);
            }
        };
        // Emptiness is captured before the request so the code can choose between full-screen
        // progress and the small indicator.
        final boolean empty = noContent();

        String sinceId = null;
        if (!reset) {
            Post post = getAdapter().getFirst();
            if (post != null) {
                sinceId = String.valueOf(post.id);
            }
        }
        // Requests the stream with no cursor; the callback reaches onRefreshOk or onRefreshError.
        getApp().getTaskController().doGetAuthorStream(mUserId, null, callback, this);
        // A pull refresh already shows its own animation, so no extra progress is shown.
        if (!pullRefresh) {
            if (empty) {
                showProgress();
            } else {
                showProgressIndicator();
            }
        }
    }

    @Override
    public void onRefreshOk(final AuthorStream stream, final boolean reset) {
        // reset removes the old posts before insertion, so a full reload does not duplicate them.
        if (reset) {
            getAdapter().clear();
        }
        if (stream != null) {
            mNewStream = stream;
            // The header updates on any non-null response, even one without posts.
            updateAuthorHeader();
        }
        if (stream != null && stream.posts != null && !stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            // New posts go in at index 0, ahead of anything already listed.
            getAdapter().addAll(0, stream.posts);
            saveCache();
        } else {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        }
        onRefreshComplete(null);
    }

    @Override
    public void onRefreshError(Throwable ex, boolean reset) {
        onRefreshComplete(ex);
    }

    @Override
    public void onRefreshComplete(Throwable ex) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + ex);
        // Ends the pull animation and the indicator, and clears the refreshing flag before
        // handleComplete, so a retry started from there is not refused.
        mPullToRefresh.onRefreshComplete();
        hideProgressIndicator();
        setRefreshing(false);
        handleComplete(ex);
    }

    @Override
    public void loadMore() {
        LogUtils.v(TAG, "loadMore()");
        if (isLoadingMore() || isRefreshing()) {
            AndroidUtils.showToast(getApp(),
                    R.string.msg_data_loading_in_progress);
            return;
        }
        setLoadingMore(true);
        final TaskCallback<AuthorStream> callback = new SimpleTaskCallback<AuthorStream>() {
            @Override
            public void onTaskSuccess(AuthorStream stream, Bundle extras) {
                onLoadMoreOk(stream);
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                onLoadMoreError(ex);
            }
        };
        // The id of the last listed post is the cursor for the next page; with an empty list it
        // stays null and the request carries no cursor.
        String maxId = null;
        Post post = getAdapter().getLast();
        if (post != null) {
            maxId = String.valueOf(post.id);
        }
        getApp().getTaskController().doGetAuthorStream(mUserId, maxId, callback, this);
        mFooterView.showProgress();
    }

    @Override
    public void onLoadMoreOk(final AuthorStream stream) {
        LogUtils.v(TAG, "onLoadMoreOk()");
        if (stream != null) {
            mNewStream = stream;
        }
        if (stream != null && stream.posts != null && !stream.posts.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            // Appended after the existing posts, unlike refresh, which prepends.
            mAdapter.addAll(stream.posts);
        } else {
            LogUtils.v(TAG, "onLoadMoreOk, received no data.");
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
        // The flag is cleared before handleComplete, so the paging state is decided with no load
        // running.
        setLoadingMore(false);
        mFooterView.showText("");
        handleComplete(ex);
    }

    @Override
    protected void onItemClick(ListView list, View view, int position) {
        final Post post = (Post) list.getItemAtPosition(position);
        if (post != null) {
            // Subtracts the header rows so the index matches the adapter; for example, one header
            // and position 3 give 2.
            final int pos = position - list.getHeaderViewsCount();
            Bundle extras = new Bundle();
            extras.putString(AppIntents.EXTRA_UID, mUserId);
            showPageNav(pos, StatUtils.FROM_AUTHOR_PROFILE, extras);
        }
    }

}
