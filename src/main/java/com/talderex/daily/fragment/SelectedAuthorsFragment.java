/*
 * Shows a list of authors under sticky headers, filled by two chained requests: a refresh first
 * fetches featured authors, then the first page of 20 verified authors, and only then passes both
 * to the adapter. Reaching the last row asks for the next page of 20, tracked by the shared offset
 * mStart. Refresh and load-more shut each other out through the base class's refreshing and
 * loading-more flags. Each success or error path ends in handleComplete, which sets the footer,
 * decides whether more pages exist and picks the content, empty or error view. Author state events
 * from the bus update single rows in place.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.SelectedAuthorsStickyListAdapter;
import com.talderex.daily.api.model.Authors;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.common.event.AuthorStateEvent;
import com.talderex.daily.support.PullToRefreshStickyListView;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.talderex.daily.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectedAuthorsFragment extends
        BaseRefreshListFragment<Authors> implements AdapterView.OnItemClickListener {

    private static final String TAG = SelectedAuthorsFragment.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Set by ButterKnife.bind in onCreateView, so both fields can be used from onViewCreated
     * onward.
     */
    @Bind(R.id.container)
    PullToRefreshStickyListView mPullToRefresh;

    @Bind(R.id.empty)
    ErrorView mErrorView;

    private StickyListHeadersListView mStickyLayout;
    private ListView mListView;
    private SelectedAuthorsStickyListAdapter mAdapter;
    private LoadingView mFooterView;

    /**
     * Set in handleComplete when the server's total exceeds the items held, and read by the
     * last-item listener to decide whether to load another page.
     */
    private boolean mHasMoreData;

    /**
     * Latest non-null response from a refresh or load-more; handleComplete compares its total with
     * the adapter size, so a null response keeps the previous total.
     */
    private Authors mNewData;

    private volatile boolean mBusy;
    /**
     * Offset of the most recently requested verified-authors page: reset to 0 on refresh, raised
     * by 20 before each load-more and lowered by 20 if that load fails, so the next attempt asks
     * for the same page.
     */
    private int mStart;

    public static SelectedAuthorsFragment newInstance() {
        return new SelectedAuthorsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bus events reach the fragment for its whole
        // lifetime, not only while its view exists.
        Bus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_verified_authors, container,
                false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mErrorView.setContentView(mPullToRefresh);

        mFooterView = new LoadingView(getActivity());
        // Empty text keeps the footer blank until handleComplete knows whether more pages exist.
        mFooterView.showText("");

        mPullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);

        mStickyLayout = mPullToRefresh.getRefreshableView();
        mListView = mStickyLayout.getWrappedList();

        mStickyLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);

        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);

        mAdapter = new SelectedAuthorsStickyListAdapter(getActivity());

        mStickyLayout.setAreHeadersSticky(true);
        // Added with no data and not selectable, so the footer does not act as a clickable author
        // row.
        mStickyLayout.addFooterView(mFooterView, null, false);

        mPullToRefresh.setOnItemClickListener(this);

        mStickyLayout.setHorizontalScrollBarEnabled(false);
        mStickyLayout.setFastScrollEnabled(false);
        mStickyLayout.setHorizontalFadingEdgeEnabled(false);
        mStickyLayout.setVerticalScrollBarEnabled(true);
        mStickyLayout.setVerticalFadingEdgeEnabled(true);
        mStickyLayout.setFadingEdgeLength(0);
        mStickyLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mStickyLayout.setDivider(getThemeValues().listDividerPrimary);
        mStickyLayout.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_1dp));

        mPullToRefresh.setAdapter(mAdapter);
        // Pauses image loading while the list moves and resumes it once scrolling stops.
        mPullToRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount) {

            }
        });
        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<StickyListHeadersListView> refreshView) {
                LogUtils.v(TAG, "onPullDownToRefresh()");
                // A pull while another load runs is rejected, and onRefreshComplete must still be
                // called to release the pull indicator.
                if (!isRefreshing() && !isLoadingMore()) {
                    refresh(true, true);
                } else {
                    AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                    mPullToRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<StickyListHeadersListView> refreshView) {

            }
        });
        mPullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Load-more starts only when handleComplete has found more data and no load is
                // running; during a refresh the user only gets a toast.
                if (isRefreshing()) {
                    AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                } else {
                    if (mHasMoreData && !isLoadingMore()) {
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load: full-screen progress and no clearing, since the adapter starts empty.
        showProgress();
        refresh(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request in this class passes this fragment as its tag, so this cancels all of them
        // before it is gone.
        getApp().getTaskController().cancelAll(this);
        Bus.getDefault().unregister(this);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected ErrorView getErrorView() {
        return mErrorView;
    }

    protected ListView getListView() {
        return mListView;
    }

    protected SelectedAuthorsStickyListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onRefreshOk(final Authors data, final boolean clear) {
        // With clear false, the new page is appended to what the adapter already holds.
        if (clear) {
            getAdapter().clear();
        }

        if (data != null) {
            mNewData = data;
        }

        if (data != null && data.authors != null && !data.authors.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            getAdapter().addAll(data.authors);
        } else {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        }

        // Null marks the refresh as successful for handleComplete.
        onRefreshComplete(null);
    }

    @Override
    public void onRefreshError(final Throwable ex, final boolean tryOffline) {
        onRefreshComplete(ex);
    }

    @Override
    public void onRefreshComplete(final Throwable ex) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + ex);
        mPullToRefresh.onRefreshComplete();
        hideProgressIndicator();
        // The flag must be cleared here, or refreshFeaturedAuthors would reject every later
        // refresh, including the retry set up in handleComplete.
        setRefreshing(false);
        handleComplete(ex);
    }

    @Override
    public void onLoadMoreOk(final Authors data) {
        if (data != null) {
            mNewData = data;
        }

        if (data != null && data.authors != null && !data.authors.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            mAdapter.addAll(data.authors);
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
        setLoadingMore(false);
        // Removes the progress footer set by loadMore; handleComplete then picks the final footer
        // state.
        mFooterView.showText("");
        handleComplete(ex);
    }

    /**
     * Shared last step for refresh and load-more. With a response total of 45 and 40 items in the
     * adapter, mHasMoreData becomes true and the footer stays blank, ready for the next page; at
     * 45 of 45 the no-more-data text is shown. An error with an empty list shows a retry button;
     * with rows already visible it shows only a toast and keeps the list.
     */
    private void handleComplete(final Throwable ex) {
        final int count = mAdapter.getAllItems().size();
        final boolean noContent = noContent();

        mHasMoreData = mNewData != null && mNewData.total > count;
        if (mHasMoreData) {
            showFooterEmpty();
        } else {
            showFooterText();
        }

        if (ex == null) {
            if (noContent) {
                showEmpty();
            } else {
                showContent(false);
            }
        } else {
            int resId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // A non-positive id means no specific message was found, so the generic data error
            // text is used.
            if (resId <= 0) {
                resId = R.string.error_data_error;
            }

            if (noContent) {
                final View.OnClickListener action = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        // While offline the tap does nothing and the error view stays.
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                showButton(R.string.retry, resId, action);
            } else {
                AndroidUtils.showToast(getApp(), resId);
                showContent(false);
            }
        }
    }

    private void showFooterEmpty() {
        mFooterView.showEmpty();
    }

    private void showFooterText() {
        mFooterView.showText(R.string.selected_authors_no_more_data);
    }

    private void refreshFeaturedAuthors(final boolean clear) {
        // Refresh and load-more share mStart and the adapter, so only one may run at a time.
        if (isRefreshing() || isLoadingMore()) {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }

        // Set before the request so that refresh and loadMore reject calls made while the featured
        // fetch is running.
        setRefreshing(true);

        // featured authors are loaded first, then the verified authors list
        final TaskCallback<Authors> recommendedAuthorsTaskCallback = new SimpleTaskCallback<Authors>() {
            @Override
            public void onTaskSuccess(final Authors authors, final Bundle extras) {
                if (authors != null) {
                    // Success always goes on to the verified list, with null featured data if the
                    // response is null; on failure the refresh ends without requesting verified
                    // authors.
                    refreshVerifiedAuthors(clear, authors.authors);
                }else{
                    refreshVerifiedAuthors(clear, null);
                }
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                onRefreshError(ex, clear);
            }
        };
        // Read before the request starts, to choose full-screen progress for an empty list or the
        // small indicator over existing rows.
        boolean noData = noContent();

        getApp().getTaskController().doGetFeaturedAuthors(recommendedAuthorsTaskCallback, this);

        if (noData) {
            showProgress();
        } else {
            showProgressIndicator();
        }
    }

    /**
     * Second step of a refresh: the featured authors are held until the verified page arrives,
     * then handed to the adapter just before onRefreshOk.
     */
    private void refreshVerifiedAuthors(final boolean clear, final List<DailyAuthor> featuredAuthors) {
        TaskCallback<Authors> verifiedAuthorTaskCallback = new SimpleTaskCallback<Authors>() {
            @Override
            public void onTaskSuccess(Authors data, Bundle extras) {
                getAdapter().addFeaturedData(featuredAuthors);
                onRefreshOk(data, clear);
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                onRefreshError(e, clear);
            }
        };
        // A refresh always restarts paging at offset 0 with a page size of 20.
        mStart = 0;
        getApp().getTaskController().doGetVerifiedAuthors(20, mStart,
                verifiedAuthorTaskCallback, this);
    }

    @Override
    public void refresh(final boolean clear, final boolean manual) {
        refreshFeaturedAuthors(clear);
    }

    @Override
    public void loadMore() {
        if (isLoadingMore() || isRefreshing()) {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }

        setLoadingMore(true);
        // Raised before the request, for example from 20 to 40 for the third page; the failure
        // callback lowers it again.
        mStart = mStart + 20;
        TaskCallback<Authors> taskCallback = new SimpleTaskCallback<Authors>() {
            @Override
            public void onTaskSuccess(final Authors data, final Bundle extras) {
                onLoadMoreOk(data);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                mStart = mStart - 20;
                onLoadMoreError(ex);
            }
        };

        DailyAuthor lastAuthor = getAdapter().getLast();
        String lastId = null;
        if (lastAuthor != null) {
            lastId = String.valueOf(lastAuthor.id);
        }
        getApp().getTaskController().doGetVerifiedAuthors(20, mStart, taskCallback, this);
        // The footer shows progress until onLoadMoreComplete resets it.
        mFooterView.showProgress();
    }

    @Override
    protected void showContent(boolean animation) {
        super.showContent(animation);

        mStickyLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean noContent() {
        // Also true before onViewCreated has created the adapter.
        return mAdapter == null || mAdapter.isEmpty();
    }
    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view, final int position, final long id) {
        final DailyAuthor author = (DailyAuthor) parent.getItemAtPosition(position);
        if (author != null) {

            // Rows before the adapter's boundary count as recommended for the stats source passed
            // to the author stream.
            boolean isRec = position < getAdapter().getBoundary();

            String from = isRec ? StatUtils.FROM_AUTHOR_REC : StatUtils.FROM_AUTHOR_ALL;

            UIUtils.showAuthorStream(getActivity(), author.id, from, null);
        }
    }

    @BusReceiver
    public void onEventMainThread(final AuthorStateEvent event) {
        // Events can arrive while the fragment is not added, because it stays registered from
        // onCreate until onDestroy.
        if (!isAdded()) {
            return;
        }
        DailyAuthor author = event.getAuthor();
        if (author != null) {
            getAdapter().updateAuthor(author);
        }
    }

}
