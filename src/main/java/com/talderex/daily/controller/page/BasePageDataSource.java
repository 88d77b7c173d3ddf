/*
 * Holds the post list, the hasMore flag and a single listener for every stream source. Subclasses
 * fetch pages and feed results into onDataUpdate, which appends them and reports the old and new
 * sizes. close() cancels tasks registered under this object, empties the list and turns hasMore
 * off.
 */
package com.talderex.daily.controller.page;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.Post;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BasePageDataSource implements IPageDataSource {
    private static final String TAG = BasePageDataSource.class.getSimpleName();
    private static final boolean DEBUG = false;


    private MainApp mApp;
    /**
     * Returned as is by getPosts, so the controller indexes directly into this list.
     */
    private List<Post> mPosts;
    private boolean mHasMore;
    private IPageDataSourceCallback mCallback;


    public BasePageDataSource(MainApp app) {
        mApp = app;
        mPosts = new ArrayList<Post>();
        mHasMore = false;
    }

    protected MainApp getApp() {
        return mApp;
    }

    protected void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    protected void onDataUpdate(List<Post> result) {
        if (result != null && result.size() > 0) {
            // Sizes before and after the append go to the listener, e.g. 20 held plus 10 new
            // reports (20, 30).
            final int oldTotal = size();
            addPosts(result);
            int newTotal = size();
            if (mCallback != null) {
                mCallback.onDataSourceUpdate(oldTotal, newTotal);
            }

        }
    }

    protected Post getFirst() {
        return size() == 0 ? null : mPosts.get(0);
    }

    protected Post getLast() {
        return size() == 0 ? null : mPosts.get(size() - 1);
    }


    @Override
    public void setCallback(IPageDataSourceCallback callback) {
        mCallback = callback;
    }

    @Override
    public List<Post> getPosts() {
        return mPosts;
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    public void addPosts(Collection<Post> posts) {
        if (posts != null) {
            mPosts.addAll(posts);
        }
    }

    @Override
    public int size() {
        return mPosts.size();
    }

    /**
     * 清除数据源以及相关数据
     */
    @Override
    public void clear() {
        // Leaves hasMore and pending tasks as they are; close() handles those.
        mPosts.clear();
    }

    @Override
    public void close() {
        getApp().getTaskController().cancelAll(this);
        clear();
        mHasMore = false;
    }

    /**
     * No-op by default; with hasMore false from the constructor, a source that does not override
     * this only gets posts through addPosts.
     */
    @Override
    public void loadMore() {
        // Dummy
    }

}
