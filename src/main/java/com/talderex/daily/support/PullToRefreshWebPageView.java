package com.talderex.daily.support;

import android.content.Context;
import android.util.AttributeSet;

import com.talderex.daily.api.model.Post;
import com.talderex.daily.view.WebPageView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull to refresh around a WebPageView. The footer shows the title of the next post, and
 * setDoScroll decides whether a refresh scrolls the footer into view.
 */
public class PullToRefreshWebPageView extends PullToRefreshBase<WebPageView> {

    private boolean mDoScroll = true;

    public PullToRefreshWebPageView(Context context) {
        super(context);
    }

    public PullToRefreshWebPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected WebPageView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebPageView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        final WebPageView view = getRefreshableView();
        return view.getScrollY() >= Math.floor(view.getRawContentHeight()) - view.getRawHeight();
    }

    /**
     * The next post's title becomes the footer's labels; null clears them.
     */
    public void setFooterLayout(Post next) {
        final CharSequence label = next == null ? null : next.title;
        final ILoadingLayout footer = getLoadingLayoutProxy(false, true);
        footer.setPullLabel(label);
        footer.setReleaseLabel(label);
        footer.setRefreshingLabel(label);
    }

    public void setDoScroll(boolean doScroll) {
        mDoScroll = doScroll;
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll && mDoScroll);
    }
}
