/*
 * Loads a column's posts page by page, using the id of the last held post as the before cursor so
 * each request continues where the list ends. Results are appended through onDataUpdate, hasMore
 * follows the reported total, and a loading flag keeps requests from overlapping.
 */
package com.talderex.daily.controller.page;

import android.os.Bundle;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.ColumnStream;
import com.talderex.daily.api.model.Post;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;

public class ColumnStreamPageDataSource extends BasePageDataSource {

    private int mColumnId;
    private boolean mLoading;

    public ColumnStreamPageDataSource(MainApp app, int columnId) {
        super(app);
        mColumnId = columnId;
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
        TaskCallback<ColumnStream> callback = new SimpleTaskCallback<ColumnStream>() {
            @Override
            public void onTaskSuccess(ColumnStream result, Bundle extras) {
                super.onTaskSuccess(result, extras);
                if (result != null && result.posts != null && result.posts.size() > 0) {
                    onDataUpdate(result.posts);
                }
                setHasMore(result != null && size() < result.total);
                mLoading = false;
            }

            @Override
            public void onTaskFailure(Throwable error, Bundle extras) {
                super.onTaskFailure(error, extras);
                // A failure leaves hasMore as it was, so a later loadMore retries with the same
                // cursor.
                mLoading = false;
            }
        };
        // Set before the request is issued, so a second loadMore during the call is ignored.
        mLoading = true;
        String beforeId = null;
        Post last = getLast();
        if (last != null) {
            beforeId = String.valueOf(last.id);
        }
        // Passes this source with the request, the same object close() gives to cancelAll.
        getApp().getTaskController().
                doGetColumnStream(mColumnId, beforeId, callback,this);
    }

    @Override
    public String toString() {
        return "ColumnStreamPageDataSource{" +
                "mColumnId=" + mColumnId +
                ", mLoading=" + mLoading +
                '}';
    }
}
