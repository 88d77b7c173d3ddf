/*
 * Shows one post at a time in a two-child flipper, where pulling to refresh on the front page
 * slides in the next post. The controller decides which post is current and which is next, and
 * this view mirrors that onto two PageContent children, swapping which one is in front. After each
 * switch, the following post is loaded into the hidden child on a later message-loop pass.
 * Switching is off while the out-animation runs and back on after that preload.
 */
package com.talderex.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.controller.page.IPageController;
import com.talderex.daily.controller.page.IPageDataSourceCallback;
import com.talderex.daily.util.StatUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PageSwitcher extends ViewFlipper implements PullToRefreshBase.OnRefreshListener<WebPageView>,
        Animation.AnimationListener, IPageDataSourceCallback {

    public static interface PageCallback {
        void onPageChanged(int index);
    }

    static final boolean DEBUG = false;
    static final String TAG = PageSwitcher.class.getSimpleName();

    @Bind(R.id.page_0)
    PageContent mPageFirst;

    @Bind(R.id.page_1)
    PageContent mPageSecond;

    /**
     * Outgoing and incoming pages of a switch; initPage sets them to page_0 and page_1, and
     * showNextPage reassigns them by child index.
     */
    private PageContent mCurrentPage, mNextPage;

    private IPageController mPageController;
    private PageCallback mPageCallback;

    private String mFrom = "", mTheme;
    private Post mCurrentPost;

    /**
     * Set by onActivityCreate and cleared by onDestroy; showNextPage animates only while it is
     * true.
     */
    private boolean mAttached;

    private WebPageView.WebCallbacks mWebCallbacks;

    public PageSwitcher(Context context) {
        super(context);
        setUp(context);
    }

    public PageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cv_page_switcher, this);
        ButterKnife.bind(this);
        setInAnimation(context, R.anim.slide_in_from_bottom);
        // Only the out-animation gets this listener, so onAnimationStart and onAnimationEnd fire
        // once per switch, for the page that is leaving.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        anim.setAnimationListener(this);
        setOutAnimation(anim);
        mPageFirst.setOnRefreshListener(this);
        mPageSecond.setOnRefreshListener(this);
    }

    public void setFrom(String from) {
        mFrom = from;
        mPageFirst.setFrom(from);
        mPageSecond.setFrom(from);
    }

    public void setTheme(String theme) {
        mTheme = theme;
        mPageFirst.setTheme(theme);
        mPageSecond.setTheme(theme);
    }

    public void setWebCallbacks(WebPageView.WebCallbacks webCallbacks) {
        mWebCallbacks = webCallbacks;
        mPageFirst.setWebCallbacks(webCallbacks);
        mPageSecond.setWebCallbacks(webCallbacks);
    }

    /**
     * With a null controller nothing is stored or shown, and hasNext stays false, so pulls just
     * end the refresh.
     */
    public void initPage(IPageController controller, PageCallback callback) {

        if (controller != null) {
            mPageCallback = callback;

            mPageController = controller;
            mPageController.setDataSourceCallback(this);

            // With fewer than two posts there is nothing to switch to, so pull-to-refresh is
            // turned off on both pages.
            if (mPageController.size() < 2) {
                disablePageSwitch();
            } else {
                enablePageSwitch();
            }

            mCurrentPage = mPageFirst;
            mNextPage = mPageSecond;

            Post current = mPageController.getCurrent();
            Post next = mPageController.getNext();

            mCurrentPost = current;

            mCurrentPage.setPost(current);
            mCurrentPage.updateFooter(next);
            mCurrentPage.setAutoLoadMedia(true);
            mCurrentPage.show();

            mPageController.checkMore();
            // True marks the initial page, so the callback gets the displayed index but no
            // next-post stat is recorded.
            onPageChanged(true);

            // The hidden page_1 gets the following post now so the first pull has it ready; later
            // preloads go through doPreLoad.
            if (next != null) {
                mNextPage.setPost(next);
                mNextPage.prepare();
            }
        }
    }

    private void preLoadNext(final Post next) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (next != null) {
                    PageContent nextPage = getBackgroundPage();
                    nextPage.setPost(next);
                    nextPage.prepare();
                }
            }
        };
        post(runnable);
    }

    private void updateFooter() {
        Post next = mPageController.getNext();
        if (next != null) {
            getFrontPage().updateFooter(next);
        }
    }

    /**
     * Called when the controller's post count changes; a next post may now exist, so the footer
     * and hidden page are refreshed.
     */
    @Override
    public void onDataSourceUpdate(int oldTotal, int newTotal) {
        updateFooter();
        doPreLoad();
    }

    private boolean hasNext() {
        return mPageController != null && mPageController.hasNext();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Without a next post the pull is ended at once and the page stays as it is.
        if (hasNext()) {
            showNextPage();
        } else {
            refreshView.onRefreshComplete();
        }
    }

    public void enablePageSwitch() {
        mPageFirst.enablePullToRefresh();
        mPageSecond.enablePullToRefresh();
    }

    public void disablePageSwitch() {
        mPageFirst.disablePullToRefresh();
        mPageSecond.disablePullToRefresh();
    }

    private void showNextPage() {

        // Example: with child 0 displayed, current is 0 and next is 1; after showNext the flipper
        // displays child 1.
        final int current = getDisplayedChild();
        final int next = current == 0 ? 1 : 0;

        // The controller advances first, so getCurrent returns the incoming post and getNext the
        // one after it.
        mPageController.goNext();

        Post nextPost = mPageController.getCurrent();
        Post nextPostNext = mPageController.getNext();

        mCurrentPost = nextPost;
        mCurrentPage = (PageContent) getChildAt(current);
        mNextPage = (PageContent) getChildAt(next);

        // Before onActivityCreate or after onDestroy the controller and fields still advance, but
        // no page is exited or animated.
        if (isAttached()) {
            mCurrentPage.exit();
            mNextPage.updateFooter(nextPostNext);
            showNext();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        disablePageSwitch();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // By now the displayed child is mNextPage, so getBackgroundPage in doPreLoad returns the
        // page that just left.
        mCurrentPage.reset();
        mNextPage.show();
        onPageChanged(false);
        doPreLoad();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public WebPageView getWebView() {
        return getFrontPage().getWebView();
    }

    public PageContent getFrontPage() {
        int index = getDisplayedChild();
        return (PageContent) getChildAt(index);
    }

    public PageContent getBackgroundPage() {
        int index = getDisplayedChild();
        return (PageContent) getChildAt(index == 0 ? 1 : 0);
    }

    /**
     * Deferred with post so it runs after the animation callback returns; switching is re-enabled
     * even when there is no next post to load.
     */
    private void doPreLoad() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                Post next = mPageController.getNext();

                if (next != null) {
                    PageContent nextPage = getBackgroundPage();
                    nextPage.setPost(next);
                    nextPage.prepare();
                }

                enablePageSwitch();
            }
        };
        post(runnable);
    }

    private boolean isAttached() {
        return mAttached;
    }

    public void onActivityCreate() {
        mAttached = true;
    }

    public void onResume() {
        mPageFirst.onResume();
        mPageSecond.onResume();
    }

    public void onPause() {
        mPageFirst.onPause();
        mPageSecond.onPause();
    }

    /**
     * Clears the attached flag before exiting the front page, so no switch animation starts
     * afterwards.
     */
    public void onDestroy() {
        mAttached = false;
        getFrontPage().exit();
        mPageFirst.onDestroy();
        mPageSecond.onDestroy();
    }

    /**
     * Applies to both pages, unlike setFontSize and setFontFace, which change only the front page.
     */
    public void setDefaultFontSize(int fontSize) {
        mPageFirst.setFontSize(fontSize);
        mPageSecond.setFontSize(fontSize);
    }

    public void setFontSize(int fontSize) {
        getFrontPage().setFontSize(fontSize);
    }

    public void setFontFace(String typeface) {
        getFrontPage().setFontFace(typeface);
    }

    private void onPageChanged(boolean firstPage) {
        if (mPageCallback != null) {
            mPageCallback.onPageChanged(getDisplayedChild());
        }
        // Stats use the shown post's id and the stored source string.
        if (!firstPage && mCurrentPost != null) {
            StatUtils.onPostNextEvent(getContext(), mCurrentPost.id, mFrom);
        }
    }

}
