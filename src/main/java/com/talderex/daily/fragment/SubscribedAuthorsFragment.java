/*
 * Shows the user's subscribed authors as a paged list. refresh asks for the first 20 authors, and
 * loadMore asks for the next 20 after the last shown author's id. Both go through the app task
 * controller, whose callbacks land in onRefreshOk, onLoadMoreOk or their error twins and then in
 * handleComplete. handleComplete updates the header count, decides from the server total whether
 * more pages exist, sets the footer, and picks the content, empty or error display. The base
 * class's refreshing and loading-more flags keep the two requests from overlapping. onViewCreated
 * must build the list, header, footer and adapter before onActivityCreated starts the first
 * refresh.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talderex.daily.R;
import com.talderex.daily.adapter.BaseAuthorsAdapter;
import com.talderex.daily.adapter.SubscribedAuthorsAdapter;
import com.talderex.daily.api.model.Authors;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;

public class SubscribedAuthorsFragment extends BaseRefreshListFragment<Authors> implements AdapterView.OnItemClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = SubscribedAuthorsFragment.class.getSimpleName();

    @Bind(R.id.pulltorefresh) PullToRefreshListView mPullToRefresh;
    @Bind(R.id.empty) ErrorView mErrorView;
    @Bind(R.id.item_box) ViewGroup mNoSubscriptionView;

    private ListView mListView;
    private SubscribedAuthorsAdapter mAdapter;

    private View mFooterView;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterButton;

    private ViewGroup mHeaderView;
    private TextView mHeaderTextView;

    /**
     * Holds the last non-null response from either request; its total drives the header text and
     * the more-data check. A later null response keeps it, unless a refresh clears first.
     */
    private Authors mNewData;
    private boolean mNoSubscriptions;
    /**
     * True while the server total exceeds the number of loaded authors; onLastItemVisible only
     * calls loadMore when it is set.
     */
    private boolean mHasMoreData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the menu whose add item opens
        // the authors screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.subscried_authors, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menu_subscribe_add) {
            UIUtils.showAuthors(getActivity());
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_subscribed_authors, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setContentView(mPullToRefresh);
        // Pull gestures are turned off; paging is driven by the last-item listener below instead.
        mPullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefresh.setShowIndicator(false);
        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                LogUtils.v(TAG, "onPullDownToRefresh()");
                // A pull while either request is running is dismissed at once instead of starting
                // a second request.
                if (!isRefreshing() && !isLoadingMore()) {
                    refresh(true, true);
                } else {
                    mPullToRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                LogUtils.v(TAG, "onPullUpToRefresh()");
            }
        });
        mPullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                LogUtils.v(TAG, "onLastItemVisible()");
                // Reaching the end during a refresh only shows a toast; during a load-more or with
                // no more pages it does nothing.
                if (isRefreshing()) {
                    AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
                } else if (mHasMoreData && !isLoadingMore()) {
                    loadMore();
                }
            }
        });

        mListView = mPullToRefresh.getRefreshableView();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());


        // Footer and header are inflated with no parent and added as unselectable with null data,
        // so they get no item clicks and getItemAtPosition returns null for them.
        mFooterView = inflater.inflate(R.layout.lt_subscribed_authors_footer, null);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
        mFooterButton = (TextView) mFooterView.findViewById(R.id.footer_text);
        mListView.addFooterView(mFooterView, null, false);

        mHeaderView = (ViewGroup) inflater.inflate(R.layout.lt_subscribed_authors_header, null);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.item_text);
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);

        // The adapter starts empty, so noContent stays true until a response adds authors.
        mAdapter = new SubscribedAuthorsAdapter(getActivity(), new ArrayList<DailyAuthor>());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows full-screen progress, then starts a subscribe-state load whose result isn't
        // handled here, then the first non-manual refresh that keeps existing items.
        showProgress();
        loadSubscribeStates();
        refresh(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tasks that were submitted with this fragment passed as their last argument.
        getApp().getTaskController().cancelAll(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadSubscribeStates() {
        TaskCallback<String> callback = new SimpleTaskCallback<String>();
        getApp().getTaskController().doLoadSubscribeStates(callback, this);
    }

    @OnClick(R.id.item_button)
    public void onButtonClick(final View view) {
        UIUtils.showAuthors(getActivity());
    }


    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void showContent(final boolean animation) {
        super.showContent(animation);
        // Only the empty state shows the no-subscriptions box; content and progress hide it.
        mNoSubscriptionView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showProgress() {
        super.showProgress();
        mNoSubscriptionView.setVisibility(View.GONE);
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        mNoSubscriptionView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean noContent() {
        // Also true before onViewCreated has created the adapter.
        return mAdapter == null || mAdapter.isEmpty();
    }

    @Override
    protected ErrorView getErrorView() {
        return mErrorView;
    }

    protected ListView getListView() {
        return mListView;
    }

    protected BaseAuthorsAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onRefreshOk(final Authors data, final boolean clearBeforeAdd) {
        // With clearBeforeAdd, the old items and response are dropped first. Otherwise the new
        // page is inserted at the front of what the list holds: for example, 3 existing plus 20
        // received gives 23, with the new ones at index 0 to 19.
        if (clearBeforeAdd) {
            mNewData = null;
            getAdapter().clear();
        }
        if (data != null) {
            mNewData = data;
        }

        if (data != null && data.authors != null && !data.authors.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received some data.");
            getAdapter().addAll(0, data.authors);
        } else {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        }

        onRefreshComplete(null);
        saveLastUpdateTime(data);
    }

    private void saveLastUpdateTime(Authors data) {
        // Parses the server's lastUpdateTime string and stores it in milliseconds. A null date or
        // any exception while parsing or saving leaves the stored value untouched.
        if (data != null && data.lastUpdateTime != null) {
            try {
                Date date = DateUtils.parseDate(data.lastUpdateTime);
                if (date != null) {
                    PreferenceController pc = getApp().getPreferenceController();
                    pc.saveNotificationsLastUpdate(date.getTime());
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    @Override
    public void onRefreshError(final Throwable ex, final boolean clearBeforeAdd) {
        onRefreshComplete(ex);
    }

    @Override
    public void onRefreshComplete(final Throwable ex) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + ex);

        // Stops the pull animation, hides the small indicator and clears the refreshing flag
        // before handleComplete, so a later refresh or loadMore is accepted again.
        mPullToRefresh.onRefreshComplete();
        hideProgressIndicator();
        setRefreshing(false);

        // Each finished refresh scrolls back to the first row, where new authors were inserted.
        goTop();

        handleComplete(ex);
    }

    protected final void goTop() {
        // Posted to the view's queue so the selection is applied after the view has handled the
        // pending adapter change.
        getView().post(new Runnable() {
            @Override
            public void run() {
                final ListView listView = getListView();
                if (listView != null) {
                    listView.setSelection(0);
                }
            }
        });
    }

    @Override
    public void onLoadMoreOk(final Authors data) {
        LogUtils.v(TAG, "onLoadMoreOk()");
        if (data != null) {
            mNewData = data;
        }
        if (data != null && data.authors != null && !data.authors.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            // Load-more pages are appended to the end, unlike refresh, which inserts at the front.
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
        LogUtils.v(TAG, "onLoadMoreComplete() ex=" + ex);
        // Clears the flag before handleComplete so the next last-item event may page again.
        setLoadingMore(false);
        handleComplete(ex);
    }

    private void handleComplete(final Throwable ex) {
        final int count = mAdapter.getAllItems().size();
        final boolean noContent = noContent();

        if (mNewData != null) {
            mHeaderTextView.setText(getString(R.string.author_subscribed_count, mNewData.total));
        }

        // More data exists only when a response is known and its total is above the loaded count.
        // With total 45 and 20 loaded, this gives true; after two more pages, 45 <= 45 gives
        // false. With no response at all, it is false.
        mHasMoreData = !(mNewData == null || mNewData.total <= count);

        // While more pages remain, the footer stays blank; the button appears only once all
        // authors are loaded.
        if (mHasMoreData) {
            showFooterEmpty();
        } else {
            showFooterButton();
        }

        if (ex == null) {
            if (noContent) {
                showEmpty();
            } else {
                showContent(false);
            }
        } else {
            int errorMessageId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // Falls back to a generic data-error message when ErrorHandler returns no positive id.
            if (errorMessageId <= 0) {
                errorMessageId = R.string.error_data_error;
            }
            // With nothing to show, the error gets a retry button. With items already shown, it is
            // only a toast and the list stays visible.
            if (noContent) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        // Retry does nothing while the device is offline.
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(false, false);
                        }
                    }
                };
                showButton(R.string.retry, errorMessageId, listener);
            } else {
                AndroidUtils.showToast(getApp(), errorMessageId);
                showContent(false);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        // Header and footer rows carry null data, so clicks on them are skipped by the check
        // below.
        DailyAuthor author = (DailyAuthor) listView.getItemAtPosition(position);
        if (author != null) {
            updateSubscribeState(author);
            UIUtils.showAuthorStream(getActivity(), author.id, StatUtils.FROM_AUTHOR_SUBSCRIBED, null);
        }
    }

    private void updateSubscribeState(DailyAuthor author) {
        // Records the author's current post count under its id in the shared subscribe-state map,
        // then asks the adapter to redraw.
        DataHolder.getInstance().getSubscribeStates().put(author.id, author.postCount);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void refresh(final boolean clearBeforeAdd, final boolean manual) {
        // A request starts only when neither refresh nor loadMore is running; otherwise a toast
        // reports the load in progress.
        if (!isRefreshing() && !isLoadingMore()) {
            setRefreshing(true);
            final TaskCallback<Authors> callback = new SimpleTaskCallback<Authors>() {
                @Override
                public void onTaskSuccess(final Authors data, final Bundle extras) {
                    onRefreshOk(data, clearBeforeAdd);
                }

                @Override
                public void onTaskFailure(final Throwable ex, final Bundle extras) {
                    onRefreshError(ex, clearBeforeAdd);
                }
            };
            // Checked before the request is sent, so the progress choice reflects the list as it
            // was.
            final boolean empty = noContent();
            // First page: 20 authors and no maxId.
            getApp().getTaskController().doGetSubscribedAuthors(20, null, null, callback, this);
            // Manual refreshes show no extra progress. Otherwise, an empty or cleared list gets
            // full-screen progress, and a filled one keeps its rows with a small indicator.
            if (!manual) {
                if (clearBeforeAdd || empty) {
                    showProgress();
                } else {
                    showProgressIndicator();
                }
            }
        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
        }
    }

    /**
     * 可以看做是Refresh的一种特殊情况
     */
    @Override
    public void loadMore() {
        LogUtils.v(TAG, "loadMore()");
        if (!isLoadingMore() && !isRefreshing()) {
            setLoadingMore(true);
            final TaskCallback<Authors> callback = new SimpleTaskCallback<Authors>() {
                @Override
                public void onTaskSuccess(final Authors data, final Bundle extras) {
                    onLoadMoreOk(data);
                }

                @Override
                public void onTaskFailure(final Throwable ex, final Bundle extras) {
                    onLoadMoreError(ex);
                }
            };
            // maxId is the id of the last loaded author, so the request asks for the page after
            // it. With an empty adapter it stays null, and the request equals a first-page
            // refresh.
            String maxId = null;
            DailyAuthor post = getAdapter().getLast();
            if (post != null) {
                maxId = String.valueOf(post.id);
            }
            getApp().getTaskController().doGetSubscribedAuthors(20, null, maxId, callback, this);
            // The footer spinner shows until handleComplete sets the footer to blank or to the
            // button.
            showFooterProgress();
        } else {
            AndroidUtils.showToast(getApp(), R.string.msg_data_loading_in_progress);
        }
    }

    private void showFooterEmpty() {
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterButton.setVisibility(View.GONE);
    }

    private void showFooterProgress() {
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterButton.setVisibility(View.GONE);
    }

    /**
     * Opens the same authors screen as the menu item and the no-subscriptions button.
     */
    private void showFooterButton() {
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterButton.setVisibility(View.VISIBLE);
        mFooterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showAuthors(getActivity());
            }
        });
    }

}
