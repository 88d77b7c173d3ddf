/*
 * Walks a position over the posts of one data source and registers itself as that source's
 * callback, relaying size changes to its own listener. goNext also calls checkMore, which requests
 * another page once few posts remain past the position and the list is within its cap. Reads out
 * of range yield null rather than throwing.
 */
package com.talderex.daily.controller.page;

import com.talderex.daily.api.model.Post;

import java.util.Collection;

public class PageControllerImpl implements IPageController, IPageDataSourceCallback {
    private static final String TAG = PageControllerImpl.class.getSimpleName();
    private static final boolean DEBUG = false;

    // 最大数据量
    public static final int DATA_MAX_SIZE = 100;

    // 最少还有这么多时检查一下新数据
    public static final int PRE_LOAD_THRESHOLD = 3;


    private IPageDataSource mDataSource;

    private IPageDataSourceCallback mCallback;

    /**
     * Kept within 0..size-1 by setPosition and the move methods, but 0 when the list is empty.
     */
    public int mPosition;


    public PageControllerImpl() {

    }

    public PageControllerImpl(IPageDataSource dataSource) {
        setDataSource(dataSource);
    }

    @Override
    public void setDataSource(IPageDataSource dataSource) {
        mDataSource = dataSource;
        // The source must be non-null here; after this its appends reach onDataSourceUpdate.
        mDataSource.setCallback(this);
        mPosition = 0;
    }

    @Override
    public void onDataSourceUpdate(int oldTotal, int newTotal) {
        if (mCallback != null) {
            mCallback.onDataSourceUpdate(oldTotal,newTotal);
        }
    }


    @Override
    public void close() {
        mPosition = 0;
        if (mDataSource != null) {
            mDataSource.clear();
        }
    }

    @Override
    public void addPosts(Collection<Post> posts) {
        if (posts != null && mDataSource != null) {
            // Replaces the source's contents rather than appending; the position is left as it
            // was.
            mDataSource.clear();
            mDataSource.addPosts(posts);
        }
    }

    @Override
    public void setPosition(int position) {
        final int size = size();
        // Any out-of-range value falls back to 0, e.g. size 5 and position 7 gives 0, and every
        // position gives 0 on an empty list.
        if (position < 0 || position > size - 1) {
            mPosition = 0;
        } else {
            mPosition = position;
        }
    }

    @Override
    public void setDataSourceCallback(IPageDataSourceCallback callback) {
        mCallback = callback;
    }


    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public int size() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public int position() {
        return mPosition;
    }

    @Override
    public boolean hasPrevious() {
        return !isEmpty() && mPosition > 0;
    }

    @Override
    public boolean hasNext() {
        return mPosition < size() - 1;
    }


    @Override
    public void goPrev() {
        if (hasPrevious()) {
            mPosition--;
        }
    }

    @Override
    public void goNext() {
        if (hasNext()) {
            mPosition++;
        }
        // Runs even when already at the last post, so reaching the end still triggers a load.
        checkMore();
    }


    @Override
    public Post getCurrent() {
        return getPostAt(mPosition);
    }

    @Override
    public Post getPrevious() {
        return getPostAt(mPosition - 1);
    }

    @Override
    public Post getNext() {
        return getPostAt(mPosition + 1);
    }

    @Override
    public Post getPostAt(int pos) {
        return mDataSource == null ||
                pos < 0 || pos > size() - 1 ? null : mDataSource.getPosts().get(pos);
    }


    @Override
    public void checkMore() {
        if (mDataSource == null) {
            return;
        }
        final int size = size();
        final int position = position();
        final boolean hasMore = mDataSource.hasMore();

        // 检查是否需要加载更多数据
        if (hasMore && size <= DATA_MAX_SIZE && (size - position) <= PRE_LOAD_THRESHOLD) {
            mDataSource.loadMore();
        }
    }

}
