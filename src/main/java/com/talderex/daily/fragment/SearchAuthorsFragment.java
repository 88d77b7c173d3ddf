/*
 * Searches authors by keyword and shows them in a paged list with a loading footer. refresh
 * requests the first page at offset 0, and loadMore requests later pages in steps of 20. Both go
 * through the task controller tagged with this fragment, so onDestroy can cancel them. Both paths
 * end in handleComplete, which decides whether more pages exist and chooses between the empty
 * message, a retry button, an error toast or the list. The refreshing and loading-more flags work
 * as a mutual lock: each entry point shows a toast and returns while either flag is set.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.SearchAuthorsAdapter;
import com.talderex.daily.api.model.Authors;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.util.ErrorHandler;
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

public class SearchAuthorsFragment extends BaseAuthorsFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = SearchAuthorsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * These two fields are package-private because the generated ViewBinder assigns them directly.
     */
    @Bind(R.id.pulltorefresh)
    PullToRefreshListView mPullToRefresh;
    @Bind(R.id.empty)
    ErrorView mErrorView;
    private SearchAuthorsAdapter mAdapter;
    private LoadingView mFooterView;
    private ListView mListView;
    /**
     * Stays null when the fragment was created without arguments.
     */
    private String mKeyword;
    /**
     * Written only by handleComplete; the last-item listener reads it to decide whether loadMore
     * may run.
     */
    private boolean mHasMoreData;
    /**
     * Offset of the last requested page; refresh resets it to 0 and loadMore moves it in steps of
     * 20.
     */
    private int mStart;
    /**
     * The latest non-null server result; its total drives the more-data check in handleComplete.
     */
    private Authors mNewAuthors;

    public static SearchAuthorsFragment newInstance(final String keyword) {
        SearchAuthorsFragment fragment = new SearchAuthorsFragment();
        Bundle args = new Bundle();
        args.putString(AppIntents.EXTRA_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mKeyword = args.getString(AppIntents.EXTRA_KEYWORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_search_authors, container, false);
        ButterKnife.bind(this, view);
        LogUtils.v(TAG, "onCreateView()");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setContentView(mPullToRefresh);
        // Pull gestures are disabled, so loading starts from onActivityCreated, the retry button
        // and the last-item listener.
        mPullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefresh.setShowIndicator(false);
        mPullToRefresh.getLoadingLayoutProxy();
        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.v(TAG, "onPullDownToRefresh()");
                // A pull during a running load is closed at once so the pull header does not keep
                // spinning.
                if (isRefreshing() || isLoadingMore()) {
                    AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                    mPullToRefresh.onRefreshComplete();
                    return;
                }
                refresh(true, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.v(TAG, "onPullUpToRefresh()");
            }
        });

        mPullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                LogUtils.v(TAG, "onLastItemVisible() mEnableLoadMore=" + mHasMoreData);
                // Paging happens only when more data exists and no page is already loading; during
                // a refresh the user gets a toast instead.
                if (mHasMoreData && !isLoadingMore()) {
                    if (isRefreshing()) {
                        AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                    } else {
                        loadMore();
                    }
                }
            }
        });
        mListView = mPullToRefresh.getRefreshableView();
        // The footer starts with blank text, and handleComplete later sets it to blank or the
        // no-more-data message.
        mFooterView = (LoadingView) LayoutInflater.from(getActivity()).inflate(R.layout.lt_loading, null);
        mFooterView.showText("");
        mListView.addFooterView(mFooterView);
        mAdapter = new SearchAuthorsAdapter(getActivity(), new
                ArrayList<DailyAuthor>()) {
        };
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        // The adapter starts with an empty list that onRefreshOk and onLoadMoreOk fill.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        LogUtils.v(TAG, "onViewCreated()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.v(TAG, "onActivityCreated()");
        StatUtils.onSearchAuthorsOpenEvent(getActivity(), mKeyword);
        // The adapter is still empty here, so the refresh below shows the full progress view
        // rather than the small indicator.
        showEmpty();
        refresh(false, false);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every task tagged with this fragment so no callback runs after destruction.
        getApp().getTaskController().cancelAll(this);
    }

    private void showPullRefreshing() {
        LogUtils.v(TAG, "showPullRefreshing()");
        mPullToRefresh.setRefreshing(true);
    }

    private void hidePullRefreshing() {
        LogUtils.v(TAG, "hidePullRefreshing()");
        mPullToRefresh.onRefreshComplete();
    }

    /**
     * Example: with a total of 250, a count of 40 passes both checks (40 < 250 and 40 < 100), so
     * more data exists. A count of 100 fails the cap check (100 < 100 is false). When no result
     * has arrived, total is 0 and no more data is reported.
     */
    private void handleComplete(Throwable ex) {
        int currentSize = getAdapter().getCount();
        int total = mNewAuthors == null ? 0 : mNewAuthors.total;
        boolean noContent = currentSize == 0;
        // search results are capped at 100 items
        mHasMoreData = currentSize < total && currentSize < Constants.SEARCH_RESULTS_MAX;
        mFooterView.showText(mHasMoreData ? "" : getString(R.string.search_no_more_data));
        if (ex == null) {
            if (noContent) {
                mErrorView.showImageText(R.string.msg_search_results_empty_tips);
            } else {
                showContent(false);
            }
        } else {
            int errorId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // Falls back to a generic data error message when the handler gives no positive
            // message id.
            errorId = errorId > 0 ? errorId : R.string.error_data_error;
            // With nothing to show, the error takes the full screen with a retry button; otherwise
            // a toast is shown and the existing list stays visible.
            if (noContent) {
                View.OnClickListener mOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        // Retry only refreshes while a network connection exists; otherwise the
                        // tap does nothing.
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                showButton(R.string.retry, errorId, mOnClickListener);
            } else {
                AndroidUtils.showToast(getApp(), errorId);
                showContent(false);
            }
        }
    }

    @Override
    protected void showContent(boolean animation) {
        super.showContent(animation);
        // Guards against touching views after the fragment has been detached.
        if (isAdded()) {
            getListView().setVisibility(View.VISIBLE);
            int itemCount = mNewAuthors != null ? mNewAuthors.total : mAdapter.getAllItems().size();
        }
    }

    @Override
    protected boolean noContent() {
        return mAdapter.isEmpty();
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
    protected SearchAuthorsAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void refresh(boolean reset, boolean pull) {
        if (isRefreshing() || isLoadingMore()) {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }
        setRefreshing(true);
        final TaskCallback<Authors> callback = new SimpleTaskCallback<Authors>() {
            @Override
            public void onTaskSuccess(final Authors result, final Bundle extras) {
                onRefreshOk(result, reset);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                onRefreshError(ex, reset);
            }
        };
        // Offset 0 restarts paging, so the next loadMore asks for offset 20.
        mStart = 0;
        // Captured before the request so the choice of progress view reflects the list as it was.
        boolean noContent = noContent();
        getApp().getTaskController().doGetSearchAuthors(mKeyword, mStart, callback, this);
        if (!pull) {
            if (noContent) {
                showProgress();
            } else {
                showProgressIndicator();
            }
        }
    }

    @Override
    public void onRefreshOk(Authors result, boolean reset) {
        if (reset) {
            getAdapter().clear();
        }
        // A null result keeps the previous total, so paging is still judged against it.
        if (result != null) {
            mNewAuthors = result;
        }
        // addAll(0, …) inserts the page at the front of the list; without reset any older items
        // stay after it.
        if (result != null && result.users != null && !result.users.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            getAdapter().addAll(0, result.users);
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
        // The refreshing flag is cleared before handleComplete because its retry button calls
        // refresh, which would be refused while the flag is still set.
        mPullToRefresh.onRefreshComplete();
        hideProgressIndicator();
        setRefreshing(false);
        handleComplete(ex);
    }

    @Override
    public void loadMore() {
        LogUtils.v(TAG, "loadMore()");
        if (isLoadingMore() || isRefreshing()) {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
            return;
        }
        setLoadingMore(true);
        TaskCallback<Authors> callback = new SimpleTaskCallback<Authors>() {
            @Override
            public void onTaskSuccess(final Authors result, final Bundle extras) {
                if (isAdded()) {
                    onLoadMoreOk(result);
                }
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                // A failure rolls the offset back so the same page is requested again. Example: 20
                // advances to 40 for the request, a failure restores 20, and the next loadMore
                // asks for 40 again.
                mStart = mStart - 20;
                if (isAdded()) {
                    onLoadMoreError(ex);
                }
            }
        };
        // The offset moves one page of 20 before the request; the first loadMore after a refresh
        // asks for offset 20.
        mStart += 20;
        getApp().getTaskController().doGetSearchAuthors(mKeyword, mStart, callback, this);
        // The footer shows a spinner until handleComplete replaces it with text.
        mFooterView.showProgress();
    }

    @Override
    public void onLoadMoreOk(Authors result) {
        LogUtils.v(TAG, "onLoadMoreOk()");
        if (result != null) {
            mNewAuthors = result;
        }
        if (result != null && result.users != null && !result.users.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            mAdapter.addAll(result.users);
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
        // The flag is cleared first so that both the last-item listener and refresh accept new
        // requests once handleComplete has run.
        setLoadingMore(false);
        handleComplete(ex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added without data, so a tap on it yields null and is ignored.
        DailyAuthor item = (DailyAuthor) parent.getItemAtPosition(position);
        if (item != null) {
            final ListView lv = (ListView) parent;
            final int realPosition = position - lv.getHeaderViewsCount();
            // The keyword and the search source are passed along for statistics.
            UIUtils.showAuthorStream(getActivity(), item.id, StatUtils.FROM_SEARCH, mKeyword);
        }
    }
}
