/*
 * Walks backward through days, fetching one day's posts per request and appending them through
 * onDataUpdate. It keeps its own clone of the start date, moves it back a day before each request
 * and forward again on failure, so a retry asks for the same day. hasMore is set true here and
 * only close() clears it.
 */
package com.talderex.daily.controller.page;

import android.os.Bundle;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.util.DateUtils;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;

import jodd.datetime.JDateTime;

public class PastStreamPageDataSource extends BasePageDataSource {
    private static final String TAG = PastStreamPageDataSource.class.getSimpleName();
    private static final boolean DEBUG = false;

    // 当前的日期
    private JDateTime mDateTime;

    private boolean mLoading;

    public PastStreamPageDataSource(MainApp app, JDateTime date) {
        super(app);
        mDateTime = date.clone();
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
                // A day with no posts still counts: the date stays moved back, so the next load
                // asks for the day before.
                mLoading = false;
            }

            @Override
            public void onTaskFailure(Throwable error, Bundle extras) {
                super.onTaskFailure(error, extras);
                // 加载失败，恢复日期以便重试
                mDateTime.addDay(1);
                mLoading = false;
            }
        };
        mLoading = true;
        // Stepping back before the request means that, built with day D, the first load asks for
        // D-1 and the next for D-2.
        mDateTime.subDay(1);
        String date = DateUtils.getPrestoDate(mDateTime);
        getApp().getTaskController().doGetPastStream(date, false, callback, this);


    }

    @Override
    public String toString() {
        return "PastStreamPageDataSource{" +
                "mDateTime=" + mDateTime +
                ", mLoading=" + mLoading +
                '}';
    }
}
