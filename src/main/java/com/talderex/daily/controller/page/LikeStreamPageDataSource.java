/*
 * Pages through the liked posts with the same before-id cursor scheme as the other stream sources,
 * calling the task controller with a null first argument and a true flag. Only one request runs at
 * a time; success appends posts and recomputes hasMore against the reported total, while failure
 * only clears the loading flag.
 */
package com.talderex.daily.controller.page;

import android.os.Bundle;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;

public class LikeStreamPageDataSource extends BasePageDataSource {

    private boolean mLoading;

    public LikeStreamPageDataSource(MainApp app) {
        super(app);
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
        TaskCallback<Stream> callback = new SimpleTaskCallback<Stream>() {
            @Override
            public void onTaskSuccess(Stream result, Bundle extras) {
                super.onTaskSuccess(result, extras);
                if (result != null && result.posts != null && result.posts.size() > 0) {
                    onDataUpdate(result.posts);
                }
                // With 30 held and a total of 30 this turns false, and loadMore then stops
                // requesting.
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
                doGetLikedStream(null, beforeId, true, callback, this);
    }
}
