/*
 * Shows the posts of one column, whose id comes from the fragment arguments, in an endless list
 * topped by a header with the column's name, description and icon. refresh and loadMore each start
 * a column-stream task through the app's task controller; their callbacks fill the adapter
 * (refresh adds at the top or replaces when reset, load more appends) and both paths end in
 * handleComplete. handleComplete picks between the list, empty tips, a retry button or a toast,
 * and switches further loading off once the adapter holds as many posts as the stream's total. The
 * refreshing and loading-more flags keep the two requests from overlapping, while post change
 * events from the bus only mark the list dirty so the adapter is notified when the fragment next
 * resumes or becomes visible.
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
import com.talderex.daily.adapter.ColumnStreamAdapter;
import com.talderex.daily.adapter.ColumnViewHolder;
import com.talderex.daily.api.model.Column;
import com.talderex.daily.api.model.ColumnStream;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.model.ViewRenderer;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.ImageUtils;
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
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;

public class ColumnStreamFragment extends BaseStreamFragment<ColumnStream> {

    private static final String TAG = ColumnStreamFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Bind(R.id.empty)
    ErrorView mErrorView;
    @Bind(R.id.list)
    EndlessRecyclerView mRecyclerView;

    private ColumnStreamAdapter mAdapter;
    /**
     * Last non-null stream received by refresh or load more; it fills the header and its total
     * drives mHasMoreData in handleComplete, so a null result keeps the previous values.
     */
    private ColumnStream mNewStream;
    /**
     * Column id read from the arguments in onCreate; it stays 0 when no arguments were set, and it
     * is sent with both stream requests and with item navigation.
     */
    private int mId;
    /**
     * Starts false, so the load-more listener does nothing until handleComplete has run at least
     * once.
     */
    private boolean mHasMoreData;

    /**
     * Set by each PostChangedEvent and consumed by checkNotifyChange, which holds back adapter
     * notification until the fragment resumes or is shown again.
     */
    private boolean mNotifyChange;

    /**
     * The column id is stored under AppIntents.EXTRA_ID so onCreate can read it back, including
     * when the fragment is recreated from its arguments.
     */
    public static ColumnStreamFragment newInstance(int id) {
        ColumnStreamFragment fragment = new ColumnStreamFragment();
        Bundle args = new Bundle();
        args.putInt(AppIntents.EXTRA_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mId = args.getInt(AppIntents.EXTRA_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_column_stream, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mErrorView.setContentView(mRecyclerView);

        mRecyclerView.addItemDecoration(MiscUtils.getDivider(getActivity()));
        mRecyclerView.enable(true);
        mRecyclerView.setOnLoadMoreListener(new EndlessRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(EndlessRecyclerView listView) {
                // A load already in progress drops the request silently, a running refresh gets a
                // toast instead, and otherwise loading proceeds only while handleComplete has left
                // mHasMoreData true.
                if (!isLoadingMore()) {
                    if (isRefreshing()) {
                        AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                        return;
                    } else if (mHasMoreData) {
                        ColumnStreamFragment.this.loadMore();
                    }
                }
            }
        });

        // Passed to the adapter with the header layout; because updateColumnHeader reads
        // mNewStream, the header is only filled once a stream has arrived.
        ViewRenderer headerRender = new ViewRenderer() {
            @Override
            public void update(View view) {
                updateColumnHeader(view);
            }
        };

        mAdapter = new ColumnStreamAdapter(getActivity(), new ArrayList<Post>());
        mAdapter.setHeaderView(R.layout.lt_column_stream_header, headerRender);

        mRecyclerView.setAdapter(mAdapter);

        // Item actions and onItemClick both open the post pager at the tapped position with this
        // column's id as EXTRA_CID; the action code is ignored.
        mAdapter.setOnItemActionListener(new OnItemActionListener<View, Post>() {
            @Override
            public void onItemAction(int action, int position, View actionView, Post post) {
                if (post != null) {
                    final Bundle extras = new Bundle();
                    extras.putInt(AppIntents.EXTRA_CID, mId);
                    showPageNav(position, StatUtils.FROM_LIST_COLUMN, extras);
                }
            }
        });
    }

    /**
     * Builds a fresh ColumnViewHolder over the header view on each call; when no stream or column
     * is known yet the views are left untouched. An empty description hides its line, and the
     * badge is always hidden.
     */
    private void updateColumnHeader(View view) {
        ColumnViewHolder viewHolder = new ColumnViewHolder(view);
        if (mNewStream != null && mNewStream.column != null) {
            Column column = mNewStream.column;
            viewHolder.name.setText(column.name);
            if (StringUtils.isEmpty(column.description)) {
                viewHolder.desc.setVisibility(View.GONE);
            } else {
                viewHolder.desc.setVisibility(View.VISIBLE);
                viewHolder.desc.setText(column.description);
            }
            viewHolder.badge.setVisibility(View.GONE);
            ImageUtils.displayImage(column.icon, viewHolder.icon, ImageUtils.getColumnOptions());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty state goes up first, so refresh finds no content and uses the full progress
        // view rather than the small indicator.
        showEmpty();
        refresh(false, false);
    }

    private void checkRefresh() {
        final boolean isWifi = NetworkUtils.isWifi(getApp());
        if (isWifi) {
            refresh(false, false);
        } else {
            loadCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * Applies adapter changes queued by bus events. handleComplete then re-evaluates the empty
     * and no-more states.
     */
    private void checkNotifyChange(String from) {
        if (mNotifyChange) {
            mNotifyChange = false;
            getAdapter().notifyDataSetChanged();
            handleComplete(null);
            saveCache();
        }
    }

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
        // Cancels the tasks started with this fragment as their owner argument, which both stream
        // requests pass.
        getApp().getTaskController().cancelAll(this);
    }

    @BusReceiver
    public void onEventMainThread(PostChangedEvent event) {
        // Events reaching a detached fragment are dropped without setting the dirty flag.
        if (!isAdded()) {
            return;
        }
        Post post = event.getPost();
        int flags = event.getFlags();
        // bit 1: liked, bit 2: unliked. Neither changes which posts belong to this column.
        // Any set flag refreshes the matching post's data.
        if (flags != 0) {
            findAndUpdatePost(post);
        }
        // Set even when flags is 0, so any event causes one adapter notification, a handleComplete
        // pass and saveCache the next time checkNotifyChange runs.
        mNotifyChange = true;
    }

    /**
     * Runs after every refresh, load more and pending change. More data is assumed unless a stream
     * is known and its total is at most the adapter count: with total 20, 20 loaded posts give
     * false and 19 give true. Once false, load more is switched off and the no-more text is shown;
     * this method never switches it back on.
     */
    private void handleComplete(Throwable ex) {
        final int count = getAdapter().getCount();
        final boolean empty = (count == 0);
        mHasMoreData = !(mNewStream != null && mNewStream.total <= count);
        if (!mHasMoreData) {
            mRecyclerView.enable(false);
            mRecyclerView.showText(getString(R.string.msg_column_posts_no_more_data));
        }

        // Without an error an empty adapter shows the empty tips and otherwise the list; with one,
        // ErrorHandler's message id is used, falling back to error_data_error when it is zero or
        // negative.
        if (ex == null) {
            if (empty) {
                mErrorView.showImageText(R.string.msg_column_stream_empty_tips);
            } else {
                showContent(false);
            }
        } else {
            int messageId = ErrorHandler.getErrorMessageId(getApp(), ex);
            if (messageId <= 0) {
                messageId = R.string.error_data_error;
            }
            // An empty list gets a retry button that refreshes only while a connection exists; a
            // list with posts keeps them visible and reports the error as a toast.
            if (empty) {
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                showButton(R.string.retry, messageId, listener);
            } else {
                AndroidUtils.showToast(getApp(), messageId);
                showContent(false);
            }
        }
    }

    @Override
    protected void showContent(boolean stable) {
        super.showContent(stable);
        // The list is forced visible after the base behaviour, but only while the fragment is
        // attached.
        if (isAdded()) {
            getListView().setVisibility(View.VISIBLE);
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
    protected void onCacheOk(ColumnStream stream) {
    }

    @Override
    protected void onCacheError() {
    }

    @Override
    public void refresh(boolean reset, boolean silentMode) {
        // Refuses to start while either request is running and toasts instead; the refreshing flag
        // is set here and cleared in onRefreshComplete.
        if (!(isRefreshing() || isLoadingMore())) {
            setRefreshing(true);
            final TaskCallback<ColumnStream> callback = new SimpleTaskCallback<ColumnStream>() {

                @Override
                public void onTaskSuccess(ColumnStream columnStream, Bundle extras) {
                    onRefreshOk(columnStream, reset);
                }

                @Override
                public void onTaskFailure(Throwable ex, Bundle extras) {
                    onRefreshError(ex, reset);
                }
            };

            // Checked before the request so an empty screen gets the full progress view and a
            // filled list only the small indicator; silent mode shows neither.
            final boolean empty = noContent();
            String sincePostId = null;
            if (!reset) {
                final Post first = getAdapter().getFirst();
                if (first != null) {
                    sincePostId = String.valueOf(first.id);
                }
            }
            getApp().getTaskController().doGetColumnStream(mId, null, callback, this);

            if (!silentMode) {
                if (empty) {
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
    public void onRefreshOk(ColumnStream stream, boolean reset) {
        // A reset empties the adapter first; received posts are then added at index 0, so with a
        // list A, B and a result C, D a non-reset refresh gives C, D, A, B.
        if (reset) {
            getAdapter().clear();
        }
        if (stream != null) {
            mNewStream = stream;
        }
        if (stream != null && stream.posts != null && !stream.posts.isEmpty()) {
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
    public void onRefreshComplete(Throwable ex) {
        mRecyclerView.onComplete();
        hideProgressIndicator();
        // The refreshing flag is cleared before handleComplete so the retry button it may show can
        // start a new refresh.
        setRefreshing(false);
        handleComplete(ex);
    }


    @Override
    public void loadMore() {
        LogUtils.v(TAG, "loadMore()");
        // Same guard as refresh: a request of either kind in progress blocks this one with a
        // toast.
        if (!isLoadingMore() && !isRefreshing()) {
            setLoadingMore(true);
            final TaskCallback<ColumnStream> callback = new SimpleTaskCallback<ColumnStream>() {

                @Override
                public void onTaskSuccess(ColumnStream columnStream, Bundle extras) {
                    onLoadMoreOk(columnStream);
                }

                @Override
                public void onTaskFailure(Throwable ex, Bundle extras) {
                    onLoadMoreError(ex);
                }
            };

            // load after given post_id
            String sincePostId = null;
            // Asks for posts after the last listed one; with an empty adapter the id stays null.
            final Post last = getAdapter().getLast();
            if (last != null) {
                sincePostId = String.valueOf(last.id);
            }

            getApp().getTaskController().doGetColumnStream(mId, sincePostId, callback, this);

        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
        }
    }

    @Override
    public void onLoadMoreOk(ColumnStream stream) {
        LogUtils.v(TAG, "onLoadMoreOk()");
        // A null result keeps the previous stream; posts are appended at the end, and an empty
        // result still runs the completion so handleComplete can recheck the total.
        if (stream != null) {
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

    @Override
    public void onLoadMoreError(Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreError() ex=" + ex);
        onLoadMoreComplete(ex);
    }

    @Override
    public void onLoadMoreComplete(Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreComplete() ex=" + ex);
        // Clearing the loading flag first lets the load-more listener and a retry button start new
        // requests once handleComplete is done.
        setLoadingMore(false);
        mRecyclerView.onComplete();
        handleComplete(ex);
    }

    @Override
    protected void onItemClick(RecyclerView listView, View view, int position) {
        // Same navigation as the adapter's item-action listener, using the post at the clicked
        // position.
        final Post post = (Post) getAdapter().getItem(position);
        if (post != null) {
            final Bundle extras = new Bundle();
            extras.putInt(AppIntents.EXTRA_CID, mId);
            showPageNav(position, StatUtils.FROM_LIST_COLUMN, extras);
        }
    }

}
