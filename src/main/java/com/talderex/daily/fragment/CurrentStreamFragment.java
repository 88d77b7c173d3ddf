/*
 * Shows the current day's list of posts. On activity creation it shows the empty state and loads
 * the cached stream for the fragment's date. It then refreshes from the network when there is no
 * content, the data is flagged expired, or preferences say an update is due. A refresh fetches
 * only posts newer than the first shown post, unless a reset is asked for or the day has changed;
 * results are prepended and the whole list is written back to memory and disk cache. Bus events
 * refresh on a post push, redraw on post changes and swap the header promotion. An isRefreshing
 * flag, cleared by the task callbacks, keeps refreshes from overlapping.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.BaseStreamAdapter;
import com.talderex.daily.adapter.CurrentStreamAdapter;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Promotion;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.common.event.PromotionEvent;
import com.talderex.daily.common.event.PushReceivedEvent;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.model.ListViewCallbacks;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.model.ViewRenderer;
import com.talderex.daily.service.CoreService;
import com.talderex.daily.service.RemoteCSSService;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.PromotionHelper;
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

import jodd.datetime.JDateTime;

public class CurrentStreamFragment extends
        BaseStreamFragment<Stream> {

    private static final String TAG = CurrentStreamFragment.class
            .getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Created in onViewCreated with an empty list; getAdapter() returns it to the base class and
     * to the event handlers.
     */
    private CurrentStreamAdapter mAdapter;

    @Bind(R.id.list)
    EndlessRecyclerView mRecyclerView;

    @Bind(R.id.empty)
    ErrorView mErrorView;

    /**
     * Latest promotion from a PromotionEvent, null until one arrives; the header renderer reads it
     * on every update.
     */
    private Promotion mPromotion;

    /**
     * Set from the host activity in onAttach, so the host must implement ListViewCallbacks or the
     * cast fails; footer clicks go to it.
     */
    private ListViewCallbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (ListViewCallbacks) activity;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_current_stream, container,
                false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mErrorView.setContentView(mRecyclerView);

        mRecyclerView.addItemDecoration(MiscUtils.getDivider(getActivity()));
        // Kept disabled because every load-more method here throws UnsupportedOperationException.
        mRecyclerView.enable(false);

        // Rebuilds the header from getDate() and mPromotion on each update call, so a new
        // promotion appears once the header is redrawn.
        ViewRenderer headerRender = new ViewRenderer() {
            @Override
            public void update(View view) {
                LogUtils.v(TAG, "update() header view=" + view);
                CharSequence dateText = DateUtils.getPastHeaderDateSpan(getDate());
                TextView dateView = ButterKnife.findById(view,
                        android.R.id.text1);
                dateView.setText(dateText);
                View promotionLayout = view
                        .findViewById(R.id.promotion_layout);
                PromotionHelper helper = new PromotionHelper(
                        getActivity(), promotionLayout);
                helper.setPromotion(mPromotion);
            }
        };

        // Rewires the footer button on each update so its clicks reach the host activity's
        // onFooterClick.
        ViewRenderer footerRender = new ViewRenderer() {
            @Override
            public void update(View view) {
                LogUtils.v(TAG, "update() footer view=" + view);
                Button button = ButterKnife.findById(view, android.R.id.text1);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallbacks.onFooterClick(view);
                    }
                });
            }
        };

        mAdapter = new CurrentStreamAdapter(getActivity(), new ArrayList<Post>());
        mAdapter.setHeaderView(R.layout.lt_current_stream_header, headerRender);
        mAdapter.setFooterView(R.layout.lt_current_stream_footer, footerRender);
        mRecyclerView.setAdapter(mAdapter);
        // The action code is ignored: any action on a non-null post opens the page navigator at
        // that adapter position.
        mAdapter.setOnItemActionListener(new OnItemActionListener<View, Post>() {
            @Override
            public void onItemAction(int action, int position, View view, Post post) {
                if (post != null) {
                    showPageNav(position, StatUtils.FROM_LIST_CURRENT, null);
                }
            }
        });

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the empty state shows first, then the cache load, whose callbacks decide
        // whether a network refresh follows.
        showEmpty();
        loadCache();
        checkNotifications();
    }

    private void checkNotifications() {
        CoreService.notificationsCheck(getApp());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tasks registered under this fragment, the same owner passed to every task
        // call in this class.
        getApp().getTaskController().cancelAll(this);
    }

    @BusReceiver
    public void onEventMainThread(PushReceivedEvent event) {
        final DailyMessage pm = event.getMessage();
        // Only post pushes are handled; any other message type falls through the switch.
        switch (pm.type) {
            case DailyMessage.TYPE_POST:
                if (isAdded()) {
                    // New posts are inserted at index 0, so the list scrolls to the top before a
                    // non-reset refresh fetches only newer posts.
                    getListView().smoothScrollToPosition(0);
                    refresh(false, false);
                }
                break;
        }
    }

    @BusReceiver
    public void onEventMainThread(PostChangedEvent event) {
        if (isAdded()) {
            final int flags = event.getFlags();

            // Zero flags mean nothing about the post changed, so the list is not redrawn.
            if (flags != 0) {
                findAndUpdatePost(event.getPost());
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    @BusReceiver
    public void onEventMainThread(PromotionEvent event) {
        if (isAdded()) {
            mPromotion = event.getPromotion();
            getAdapter().notifyDataSetChanged();
        }
    }

    private void hidePullRefreshing() {
        mRecyclerView.onComplete();
    }

    /**
     * Picks the final view state. On success, no posts shows a no-data text and posts show the
     * list. On error, an empty list gets a message with a retry button, while a filled list stays
     * visible with a toast.
     */
    private void handleComplete(Throwable ex) {
        final boolean empty = noContent();
        if (ex == null) {
            if (empty) {
                showText(R.string.error_no_data);
            } else {
                showContent(false);
            }
        } else {
            int messageId = ErrorHandler.getErrorMessageId(getApp(), ex);
            // A zero or negative id from the handler falls back to the generic data-error message.
            if (messageId <= 0) {
                messageId = R.string.error_data_error;
            }
            if (empty) {
                // nothing to show: offer a retry button
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.v(TAG, "ErrorView.onClick()");
                        // A tap while offline does nothing; a tap after reconnecting starts a
                        // reset refresh.
                        if (!NetworkUtils.isNotConnected(getApp())) {
                            refresh(true, false);
                        }
                    }
                };
                showButton(R.string.retry, messageId, listener);
            } else {
                // keep the existing list and just toast the error
                AndroidUtils.showToast(getApp(), messageId);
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
    protected void loadCache() {
        TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
            @Override
            public void onTaskSuccess(final Stream data, final Bundle extras) {
                onCacheOk(data);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                onCacheError();
            }
        };

        String date = getDateText();
        getApp().getTaskController().doGetCurrentStreamCache(date, callback, this);
    }

    @Override
    protected void saveCache() {
        final Stream stream = new Stream();
        stream.date = getDateText();
        stream.posts = mAdapter.getAllItems();
        if (stream.posts != null && !stream.posts.isEmpty()) {
            getApp().getCacheController().putStream(stream);
            getApp().getTaskController().doSaveStreamDiscCache(stream, false, this);
        }
    }

    @Override
    protected void onCacheOk(final Stream data) {
        if (data != null) {
            if (data.posts != null && !data.posts.isEmpty()) {
                getAdapter().addAll(data.posts);
            }
        }
        checkContent();
        refreshIfNeeded();
    }

    private void refreshIfNeeded() {
        final PreferenceController pc = getApp().getPreferenceController();
        final StateMachine sm = StateMachine.getInstance();
        // Clears the expired flag before refreshing so that flag alone will not trigger another
        // refresh.
        if (noContent()
                || sm.isCurrentDataExpired() || pc.isDataNeedUpdate()) {
            sm.setCurrentDataExpired(false);
            refresh(false,false);
        }
    }

    @Override
    protected void onCacheError() {
        refresh(false, false);
    }

    private void onDateChanged() {
        // Empties the cache controller before resetDate, so posts from the previous day are not
        // served from memory.
        getApp().getCacheController().clear();
        resetDate();

    }

    @Override
    public void refresh(final boolean reset, boolean manual) {
        // Only one refresh runs at a time; the flag set below is cleared in both task callbacks.
        if (isRefreshing()) {
            return;
        }
        setRefreshing(true);
        final BaseStreamAdapter adapter = getAdapter();
        JDateTime dateTime = getDate();
        JDateTime appDate = getApp().getPreferenceController().newAppDate();

        boolean resetData = reset;

        // Only the day fields are compared: a fragment date on the 3rd and an app date on the 4th
        // take the rollover path and force a reset.
        if (dateTime.getDay() != appDate.getDay()) {
            // date day changed, update date and clear cache
            onDateChanged();
            resetData = true;
        }

        // An effectively final copy so the anonymous callback can read the reset decision, which
        // the rollover may have changed.
        final boolean resetData1 = resetData;
        TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
            @Override
            public void onTaskSuccess(final Stream data, final Bundle extras) {
                onRefreshOk(data, resetData1);
                setRefreshing(false);
                StateMachine.getInstance()
                        .setCurrentDataExpired(false);
            }

            @Override
            public void onTaskFailure(final Throwable ex, final Bundle extras) {
                onRefreshError(ex, reset);
                setRefreshing(false);
            }
        };

        // Incremental fetch: if the first post has id 120, the request asks for posts since "120";
        // a reset or an empty adapter sends null and fetches the full current list.
        String sinceId = null;
        if (!resetData) {
            final Post post = adapter.getFirst();
            sinceId = post != null ? String.valueOf(post.id) : null;
        }
        getApp().getTaskController().doGetCurrent(sinceId, callback, this);

        // A manual refresh shows no progress here. Otherwise an empty list gets the full progress
        // view and a filled list a small indicator.
        if (!manual) {
            if (noContent()) {
                showProgress();
            } else {
                showProgressIndicator();
            }
        }

    }

    @Override
    protected void showContent(final boolean animation) {
        super.showContent(animation);
        getListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshOk(final Stream data, final boolean resetData) {
        if (resetData) {
            getAdapter().clear();
        }
        if (data != null) {
            if (data.posts != null && !data.posts.isEmpty()) {
                getAdapter()
                        .addAll(0, data.posts);
            }
        }
        onRefreshComplete(null);
        saveCache();
        saveLastDataRefreshTime();
        updateCSSCache();
    }

    private void updateCSSCache() {
        // Uses the newest post's cssVersion; no first post, an id of 0, or a version of 0 or less
        // skips the update.
        if (getAdapter().isEmpty()) {
            return;
        }
        final Post post = getAdapter().getFirst();
        if (post == null || post.id == 0) {
            return;
        }
        final int id = post.id;
        final int version = post.cssVersion;
        if (version > 0) {
            RemoteCSSService.updateVersionIfNeeded(getApp(),
                    version);
        }
    }

    private void saveLastDataRefreshTime() {
        getApp().getPreferenceController().saveDataLastUpdateTime();
    }

    @Override
    public void onRefreshError(final Throwable ex, final boolean hideError) {
        onRefreshComplete(ex);
    }

    @Override
    public void onRefreshComplete(final Throwable ex) {
        // Stops the pull-to-refresh spinner and the progress indicator before handleComplete sets
        // the final state.
        hidePullRefreshing();
        hideProgressIndicator();
        handleComplete(ex);
    }

    @Override
    public void loadMore() {
        throw new UnsupportedOperationException("show more is unsupported on current stream");
    }

    @Override
    public void onLoadMoreOk(Stream data) {
        throw new UnsupportedOperationException("show more is unsupported on current stream");
    }

    @Override
    public void onLoadMoreError(Throwable ex) {
        throw new UnsupportedOperationException("show more is unsupported on current stream");
    }

    @Override
    public void onLoadMoreComplete(Throwable ex) {
        throw new UnsupportedOperationException("show more is unsupported on current stream");
    }

    @Override
    protected void onItemClick(RecyclerView listView, View view, int position) {
        final Post post = (Post) getAdapter().getItem(position);
        if (post != null) {
            showPageNav(position, StatUtils.FROM_LIST_CURRENT, null);
        }
    }
}
