/*
 * Adapts the pull-to-refresh base to a sticky-headers list. The base asks isReadyForPullStart and
 * isReadyForPullEnd whether a pull may begin, and both measure the plain ListView wrapped inside.
 * Each constructor registers this view as the list's scroll listener. Every scroll callback is
 * then forwarded to the outside listener given to setOnScrollListener, after this view has used it
 * for its own last-item tracking.
 */
package com.talderex.daily.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Pull to refresh around a StickyListHeadersListView. It watches the list's scrolling to tell
 * when the list sits at either end and when its last item comes into view.
 */
public class PullToRefreshStickyListView extends PullToRefreshBase<StickyListHeadersListView>
        implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshStickyListView(Context context) {
        super(context);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        return new StickyListHeadersListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        final ListView list = getRefreshableView().getWrappedList();
        // An empty list counts as being at the top, so a pull can start when there are no rows.
        if (list.getCount() == 0) {
            return true;
        }
        final View first = list.getChildAt(0);
        // The first row must be adapter position 0 and fully shown; a negative top means it is
        // partly scrolled off. A null child counts as not ready.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        final ListView list = getRefreshableView().getWrappedList();
        final int count = list.getCount();
        if (count == 0) {
            return true;
        }
        final View last = list.getChildAt(list.getChildCount() - 1);
        // This mirrors the start check: the last adapter position must be on screen and its bottom
        // must not pass the list's height.
        return list.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= list.getHeight();
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last item is reported once the list comes to rest with it in view.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible
                && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Set on every scroll and read when scrolling stops. The test allows one item of slack:
        // with 20 items, first 15 and 4 visible, 19 >= 19 holds although position 19 is not yet
        // shown.
        mLastItemVisible = totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
