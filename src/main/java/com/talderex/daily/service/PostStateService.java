/*
 * Applies the post state changes held by DataHolder to the in-memory cache, the UI and the
 * database, in that order. update() starts the service with a command code, and onHandleIntentSafe
 * logs that code and runs doUpdate whatever its value. Each post is matched to the stream of its
 * publish day through that day's date string and updated there with DataUtils.updatePost.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.PostUpdatedEvent;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.util.DataUtils;
import com.talderex.daily.util.DateUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.LogUtils;

import java.util.Date;
import java.util.List;

import jodd.datetime.JDateTime;

public class PostStateService extends BaseIntentService {

    private static final String TAG = PostStateService.class.getSimpleName();

    public PostStateService() {
        super(TAG);
    }

    private static void start(Context context, int cmd) {
        Intent intent = new Intent(context, PostStateService.class);
        intent.putExtra(AppIntents.EXTRA_CMD, cmd);
        context.startService(intent);
    }

    public static void update(Context context) {
        start(context, 60101);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntentSafe(Intent intent) {
        final int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);
        LogUtils.v(TAG, "onHandleIntent() cmd:" + cmd);
        doUpdate(intent);
    }

    private void doUpdate(Intent intent) {
        // clearPostState hands over the pending posts. A null or empty result means nothing has
        // changed since the last run.
        List<Post> posts = DataHolder.getInstance().clearPostState();
        if (posts == null || posts.isEmpty()) {
            LogUtils.v(TAG, "doUpdate() no data changed, ignore.");
            return;
        }
        // update cache
        for (Post p : posts) {
            // A post without a publish date cannot be matched to a day's stream, so it is skipped
            // here and for the database, though it still goes out in the UI event.
            Date t = p.getPublishDate();
            if (t != null) {
                updateCache(p, t);
            }
        }
        // update ui
        Bus.getDefault().post(new PostUpdatedEvent(posts));
        // update database
        for (Post p : posts) {
            Date t = p.getPublishDate();
            if (t != null) {
                updateDB(p, t);
            }
        }
    }

    private boolean updateCache(Post post, Date date) {
        // Looks up the cached stream under the post's date string. The cached list is changed
        // through updatePost, and no write-back step follows here.
        CacheController cc = getApp().getCacheController();
        final String dt = DateUtils.getPrestoDate(new JDateTime(date));
        Stream stream = cc.getStream(dt);
        if (DataUtils.checkStream(stream)) {
            return DataUtils.updatePost(stream.posts, post);
        }
        return false;
    }

    private boolean updateDB(Post post, Date date) {
        AppDataStore ads = getApp().getAppDataStore();
        JDateTime today = new JDateTime();
        JDateTime postDT = new JDateTime(date);
        // The year and the day of year are compared. A matching day reads and writes the current
        // store, and any other day the past store.
        boolean isToday = (today.getYear() == postDT.getYear()
                && today.getDayOfYear() == postDT.getDayOfYear());
        String dt = DateUtils.getPrestoDate(new JDateTime(date));
        Stream stream = isToday ? ads.getCurrentStream(dt) : ads.getPastStream(dt);
        if (DataUtils.checkStream(stream)) {
            if (DataUtils.updatePost(stream.posts, post)) {
                // putStream's second argument is true for a past day, matching how OfflineService
                // stores past streams; a positive return counts as saved.
                return ads.putStream(stream, !isToday) > 0;
            }
        }
        return false;
    }
}
