/*
 * Pages through one author's posts by cursor: each loadMore request asks for posts older than the
 * last one held, appends what arrives through the base class, and updates hasMore from the
 * reported total. A loading flag lets only one request be in flight, and the success or failure
 * callback clears it.
 */
package com.talderex.daily.controller.page;

import android.os.Bundle;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.AuthorStream;
import com.talderex.daily.api.model.Post;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;

public class AuthorStreamPageDataSource extends BasePageDataSource {

    // 作者ID
    private String mUserId;
    /**
     * True from the start of a request until either callback runs; doLoad returns early while it
     * is set.
     */
    private boolean mLoading;

    public AuthorStreamPageDataSource(MainApp app, String userId) {
        super(app);
        mUserId = userId;
        setHasMore(true);
    }

    @Override
    public void loadMore() {
        if (hasMore()) {
            doLoad();
        }
    }

    private void doLoad() {
        if (mLoading) {
            return;
        }
        TaskCallback<AuthorStream> callback = new SimpleTaskCallback<AuthorStream>() {
            @Override
            public void onTaskSuccess(AuthorStream result, Bundle extras) {
                super.onTaskSuccess(result, extras);
                if (result != null && result.posts != null && result.posts.size() > 0) {
                    onDataUpdate(result.posts);
                }
                // More remain while the held count is below the reported total, e.g. 20 held of 25
                // gives true; a null result stops paging.
                setHasMore(result != null && size() < result.total);
                mLoading = false;
            }

            @Override
            public void onTaskFailure(Throwable error, Bundle extras) {
                super.onTaskFailure(error, extras);
                mLoading = false;
            }
        };
        mLoading = true;
        String beforeId = null;
        Post last = getLast();
        if (last != null) {
            beforeId = String.valueOf(last.id);
        }
        getApp().getTaskController().
                doGetAuthorStream(mUserId, beforeId, callback,this);
    }

    @Override
    public String toString() {
        return "AuthorStreamPageDataSource{" +
                "mUserId='" + mUserId + '\'' +
                ", mLoading=" + mLoading +
                '}';
    }
}
