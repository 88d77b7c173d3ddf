/*
 * Holds the refreshing and loading-more flags that subclasses set around their requests and read
 * to keep the two from overlapping. The show methods forward to the subclass's ErrorView only
 * while the fragment is attached, so results arriving after detach change nothing on screen.
 * Subclasses implement the success, error and completion callbacks for both refresh and load-more,
 * with the error callbacks expected to end in the matching completion callback.
 */
package com.talderex.daily.fragment;

import android.view.View;

import com.talderex.daily.view.ErrorView;

abstract class BaseRefreshListFragment<T> extends BaseThemedFragment implements IRefreshable {

    private static final String TAG = BaseRefreshListFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * 是否正在刷新
     */
    private boolean mRefreshing;
    /**
     * 是否正在加载更多
     */
    private boolean mLoadingMore;

    protected abstract ErrorView getErrorView();

    protected abstract boolean noContent();

    /**
     * Every state change checks isAdded, so calls made after the fragment is detached are dropped
     * instead of touching the error view.
     */
    protected void showContent(final boolean progress) {
        if (isAdded()) {
            getErrorView().showContent(progress);
        }
    }

    protected void showEmpty() {
        if (isAdded()) {
            getErrorView().showEmpty();
        }
    }

    protected void showText(final CharSequence text) {

        if (isAdded()) {
            getErrorView().showText(text);
        }

    }

    protected void showText(final int resId) {

        if (isAdded()) {
            getErrorView().showText(resId);
        }

    }

    protected void showProgress() {
        if (isAdded()) {
            getErrorView().showProgress();
        }
    }

    /**
     * Both resource ids are resolved to strings here, which needs an attached fragment, hence the
     * same guard.
     */
    protected void showButton(final int buttonTextResId, final int resId, final View.OnClickListener listener) {
        if (isAdded()) {
            getErrorView().showButton(getString(buttonTextResId), getString(resId), listener);
        }
    }

    /**
     * 检查数据是否为空，并显示相应的列表布局或内容页面布局
     */
    protected final void checkContent() {
        // Chooses the state from the subclass's noContent: the empty view when there is nothing to
        // show, otherwise the content without progress.
        if (noContent()) {
            showEmpty();
        } else {
            showContent(false);
        }
    }

    /**
     * 是否正在刷新
     *
     * @return True if refreshing
     */
    protected final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * No check is made here; callers decide when to set and clear the flag, and a flag left set
     * blocks further refresh or load-more requests in subclasses that test it.
     */
    protected final void setRefreshing(final boolean refreshing) {
        mRefreshing = refreshing;
    }

    /**
     * 是否正在加载更多
     *
     * @return True if Loading more
     */
    protected final boolean isLoadingMore() {
        return mLoadingMore;
    }

    protected final void setLoadingMore(final boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    /**
     * 刷新成功
     *
     * @param data  结果对象
     * @param first 是否是第一页自动加载的
     */
    public abstract void onRefreshOk(final T data, final boolean first);

    /**
     * 刷新出错
     *
     * @param error 错误
     * @param first 是否是第一页自动加载的
     */
    public abstract void onRefreshError(final Throwable error, final boolean first);

    /**
     * 刷新完毕（成功或失败）之后的扫尾工作
     *
     * @param error 错误
     */
    public abstract void onRefreshComplete(Throwable error);

    /**
     * 加载更多成功
     *
     * @param data 结果对象
     */
    public abstract void onLoadMoreOk(final T data);

    /**
     * 加载更多出错
     *
     * @param error 错误
     */
    public abstract void onLoadMoreError(final Throwable error);

    /**
     * 加载更多完成
     *
     * @param error 错误
     */
    public abstract void onLoadMoreComplete(final Throwable error);

}
