/*
 * Runs the app's background work, such as login, profile edits, stream, post and comment requests,
 * cache reads and writes, and image saving, as tasks on the default TaskQueue, and returns the id
 * the queue assigns to each. Every do method builds a Callable and ends in the three-argument add,
 * which wraps the optional caller callback so failures are logged and both outcomes are forwarded.
 * Each task body reaches the DataController, CacheController, AppDataStore or the DataHolder
 * singleton through the MainApp given to the constructor. Some tasks sleep so they take at least a
 * minimum time, and cancelAll stops the tasks queued with a given caller.
 */
package com.talderex.daily.controller;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.talderex.api.model.OAuthToken;
import com.talderex.api.model.User;
import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.api.model.AuthorStream;
import com.talderex.daily.api.model.Authors;
import com.talderex.daily.api.model.Column;
import com.talderex.daily.api.model.ColumnList;
import com.talderex.daily.api.model.ColumnStream;
import com.talderex.daily.api.model.Comment;
import com.talderex.daily.api.model.CommentList;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.api.model.NotificationList;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.api.model.UserProfile;
import com.talderex.daily.common.Constants;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.fragment.ColumnsFragment;
import com.talderex.daily.model.IApplication;
import com.talderex.daily.util.DataUtils;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.FileUtils;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallable;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.task.TaskQueue;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.AssertUtils;
import com.mcxiaoke.next.utils.IOUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.MimeUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements IApplication only by exposing the MainApp from the constructor. Task bodies call
 * getApp() when they run rather than when they are queued, so they use whichever controllers the
 * app returns at that moment.
 */
public class TaskController implements IApplication {

    public static final boolean DEBUG = false;
    /**
     * Tag for the debug log written by the wrapping callback in add when a task fails.
     */
    public static final String TAG = TaskController.class.getSimpleName();

    /**
     * Set once in the constructor and never reassigned in this class; every task reads it from a
     * background thread.
     */
    private MainApp mApp;

    public TaskController(final MainApp app) {
        mApp = app;
    }

    @Override
    public MainApp getApp() {
        return this.mApp;
    }

    /**
     * Asks TaskQueue.getDefault() on every call instead of keeping a reference, so add and
     * cancelAll both use the queue that method returns.
     */
    private TaskQueue getPool() {
        return TaskQueue.getDefault();
    }

    /**
     * Passes the varargs array to AssertUtils.noNullElements, so null arguments are rejected on
     * the calling thread before any Callable is built or queued. Each method decides which of its
     * arguments to check, and several check none.
     */
    private void checkArguments(Object... args) {
        AssertUtils.noNullElements(args);
    }

    /**
     * Adapts a Runnable into a Callable that returns true once run() completes. It is queued with
     * no callback, so its result goes nowhere, and an exception from run() stays with the queue's
     * own handling.
     */
    public <Caller> String add(Runnable runnable, Caller caller) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runnable.run();
                return true;
            }
        };
        return getPool().add(callable, caller);
    }

    /**
     * Uses the app itself as the caller, so tasks queued this way are grouped under the app and
     * cancelled only by cancelAll(getApp()).
     */
    public <Result> String add(Callable<Result> callable) {
        return add(callable, null, getApp());
    }

    /**
     * Queues the task with a null callback; the wrapper in the three-argument add still logs
     * failures but delivers no result.
     */
    public <Result, Caller> String add(Callable<Result> callable, Caller caller) {
        return add(callable, null, caller);
    }

    /**
     * The caller's callback may be null, which is why each forward is guarded. The wrapper always
     * reaches the queue, so a failure is logged even when nobody listens. The returned string is
     * the queue's task id and is what callers keep to track or cancel the task.
     */
    public <Result, Caller> String add(Callable<Result> callable,
                                       final TaskCallback<Result> callback, Caller caller) {
        SimpleTaskCallback<Result> taskCallback = new SimpleTaskCallback<Result>() {
            @Override
            public void onTaskSuccess(Result result, Bundle extras) {
                if (callback != null) {
                    callback.onTaskSuccess(result, extras);
                }
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                // Logged before the callback is checked, so failures of callback-less tasks such
                // as doSaveStreamDiscCache still appear in the log.
                LogUtils.d(TAG, "onTaskFailure() error=" + e);
                if (callback != null) {
                    callback.onTaskFailure(e, extras);
                }
            }
        };
        return getPool().add(callable, taskCallback, caller);
    }

    /**
     * Returns the count reported by the queue for tasks cancelled under this caller; tasks added
     * with a different caller object are untouched.
     */
    public <Caller> int cancelAll(Caller caller) {
        return getPool().cancelAll(caller);
    }

    /**
     * 重设用户名
     *
     * @param nickName
     * @param callback
     * @param caller
     * @return
     */
    public String doUpdateUserName(final String nickName, TaskCallback<User> callback, Object caller) {
        // Unlike most methods here, the callback must also be non-null, so passing null throws
        // before the task is queued.
        checkArguments(nickName, callback, caller);
        final String userName = nickName;
        Callable<User> callable = new Callable<User>() {
            @Override
            public User call() throws Exception {
                long start = SystemClock.elapsedRealtime();
                DataController dc = getApp().getDataController();
                User result = dc.updateUserName(userName);
                // Pads the task to at least 4000 ms of elapsed realtime. If the update takes 1500
                // ms, wait is 2500 and the thread sleeps that long; if it takes 5000 ms, wait is
                // -1000 and the result returns at once. An exception from updateUserName skips the
                // padding entirely.
                long wait = 4000L - (SystemClock.elapsedRealtime() - start);
                if (wait > 0L) SystemClock.sleep(wait);
                return result;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 重设用户头像
     */

    public String doUpdateUserAvatar(Uri imageUri, TaskCallback<User> callback, Object caller) {
        // Requires a non-null callback as well as the URI and caller.
        checkArguments(imageUri, callback, caller);
        final Uri uri = imageUri;
        Callable<User> callable = new Callable<User>() {
            @Override
            public User call() throws Exception {
                long start = SystemClock.elapsedRealtime();
                DataController dc = getApp().getDataController();
                // Declared outside the try so the finally block can delete the compressed file
                // whether or not the upload succeeds.
                File resizedFile = null;
                User result;
                try {
                    resizedFile = ImageUtils.compressAvatar(getApp(), uri);
                    // The MIME type comes from the compressed file's path, not from the original
                    // URI, so it matches what compressAvatar actually wrote.
                    String mimeType = MimeUtils
                            .getMimeTypeFromPath(resizedFile.getPath());
                    result = dc.updateUserAvatar(resizedFile, mimeType);
                } finally {
                    if (resizedFile != null) {
                        resizedFile.delete();
                    }
                }
                // Timing starts before compression, so compression and upload together count
                // toward the 4000 ms minimum.
                long wait = 4000L - (SystemClock.elapsedRealtime() - start);
                if (wait > 0L) SystemClock.sleep(wait);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 发送反馈
     *
     * @param message
     * @param callback
     * @param caller
     * @return
     */

    public String doPostFeedBack(final String message, TaskCallback<Boolean> callback, Object caller) {
        // The callback is not checked and may be null; the feedback is then sent with no result
        // reported back.
        checkArguments(message, caller);
        final String feedbackContent = message;
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                DataController dc = getApp().getDataController();
                dc.postFeedback(feedbackContent);
                // True is returned only after postFeedback returns; any exception it throws
                // reaches onTaskFailure instead.
                return true;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 用户登录
     *
     * @param name
     * @param pass
     * @param callback
     * @param caller
     * @return
     */
    public String doLogin(final String name, final String pass, TaskCallback<AccountInfo> callback,
                          Object caller) {
        checkArguments(name, pass, caller);
        final String userName = name;
        final String password = pass;
        Callable<AccountInfo> callable = new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                // Padding here uses wall-clock time and Constants.TIME_PROGRESS_MIN_MS, while the
                // profile updates use elapsedRealtime and a fixed 4000 ms.
                final long start = System.currentTimeMillis();
                DataController dc = getApp().getDataController();
                OAuthToken token = dc.login(userName, password);
                // The token is stored with setSession before the user lookup and the post-login
                // steps, so those calls run after the session is set. If any later step throws,
                // the task fails and no AccountInfo is delivered, even though setSession has
                // already run.
                dc.setSession(token);
                User user = dc.getUser(String.valueOf(token.userId));
                // post login jobs
                dc.mergeDeviceData();
                // Clears local data after the merge, the same call doLogout makes.
                DataUtils.cleanData(getApp());

                long wait = Constants.TIME_PROGRESS_MIN_MS - (System.currentTimeMillis() - start);
                if (wait > 0) {
                    SystemClock.sleep(wait);
                }

                return new AccountInfo(token, user);
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 通过放回的令牌登录
     *
     * @param code
     * @param callback
     * @param caller
     * @return
     */
    public String doLoginWithCode(final String code, TaskCallback<AccountInfo> callback,
                                  Object caller) {
        checkArguments(code, caller);
        final String authCode = code;
        Callable<AccountInfo> callable = new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                // Unlike doLogin, this path calls neither setSession, mergeDeviceData nor
                // cleanData and has no minimum duration; it exchanges the code using the app's API
                // key and secret and loads the user for the returned token.
                DataController dc = getApp().getDataController();
                String apiKey = getApp().getApiKey();
                String apiSecret = getApp().getApiSecret();
                OAuthToken token = dc.loginWithCode(apiKey, apiSecret, authCode);
                User user = dc.getUser(String.valueOf(token.userId));
                return new AccountInfo(token, user);
            }
        };

        return add(callable, callback, caller);
    }


    /**
     * 获取当前一定时间内的日报消息
     *
     * @param sinceId
     * @param callback
     * @param caller
     * @return
     */
    public String doGetCurrent(final String sinceId, TaskCallback<Stream> callback,
                               Object caller) {
        // Only the caller is checked; sinceId may be null and is passed through unchanged.
        checkArguments(caller);
        Callable<Stream> callable = new Callable<Stream>() {
            @Override
            public Stream call() throws Exception {
                PreferenceController pc = getApp().getPreferenceController();
                DataController dc = getApp().getDataController();
                // The stream date is derived from the preference controller's newAppDate and
                // formatted by DateUtils.getPrestoDate.
                String date = DateUtils.getPrestoDate(pc.newAppDate());
                // The timer starts after the date is computed, so only getStream counts toward the
                // minimum progress time.
                long start = System.currentTimeMillis();
                Stream result = dc.getStream(date, sinceId);
                long wait = Constants.TIME_PROGRESS_MIN_MS - (System.currentTimeMillis() - start);
                if (wait > 0L) {
                    SystemClock.sleep(wait);
                }
                return result;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 获取私密帖子
     *
     * @param id
     * @param callback
     * @param caller
     * @return
     */
    public String doGetPrivatePost(final int id, TaskCallback<Post> callback, Object caller) {
        // Only the caller is checked; the id is a primitive and cannot be null.
        checkArguments(caller);
        Callable<Post> callable = new Callable<Post>() {
            @Override
            public Post call() throws Exception {
                DataController dc = getApp().getDataController();
                Post result = dc.getPrivatePost(id);
                return result;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * The format string is passed to DataController unchanged; the two wrappers below fix it to
     * "full" or "lite".
     */
    public String doGetPost(final int id, final String format, TaskCallback<Post> callback,
                            Object caller) {
        checkArguments(caller);
        Callable<Post> callable = new Callable<Post>() {
            @Override
            public Post call() throws Exception {
                DataController dc = getApp().getDataController();
                Post result = dc.getPost(id, format);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * Delegates with the format "full", so it shares doGetPost's checks and queueing.
     */
    public String doGetPostFull(final int id, TaskCallback<Post> callback, Object caller) {
        return doGetPost(id, "full", callback, caller);
    }

    public String doGetPostLite(final int id, TaskCallback<Post> callback, Object caller) {
        return doGetPost(id, "lite", callback, caller);
    }


    /**
     * Delivers the Post returned by DataController after the like; doUnlikePost below mirrors it
     * with unlikePost.
     */
    public String doLikePost(final int id, TaskCallback<Post> callback, Object caller) {
        checkArguments(caller);
        Callable<Post> callable = new Callable<Post>() {
            @Override
            public Post call() throws Exception {
                DataController dc = getApp().getDataController();
                Post result = dc.likePost(id);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    public String doUnlikePost(final int id, TaskCallback<Post> callback, Object caller) {
        checkArguments(caller);
        Callable<Post> callable = new Callable<Post>() {
            @Override
            public Post call() throws Exception {
                DataController dc = getApp().getDataController();
                Post result = dc.unlikePost(id);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 获取评论列表
     *
     * @param id
     * @param callback
     * @param sinceId  获取某条消息ID之后的
     * @param maxId    获取某条消息ID之前的
     * @param caller
     * @return
     */
    public String doGetComments(final int id, final int count, final int sinceId, final int maxId, TaskCallback<CommentList> callback,
                                Object caller) {
        // No checkArguments call here or in the other comment and notification methods that
        // follow, so a null caller is passed on to the queue. The count limits the page, while
        // sinceId and maxId bound it from below and above.
        Callable<CommentList> callable = new Callable<CommentList>() {
            @Override
            public CommentList call() throws Exception {
                DataController dc = getApp().getDataController();
                CommentList result = dc.getComments(id, count, sinceId, maxId);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * Fetches the top comments for post id in one call, without count or paging bounds.
     */
    public String doGetTopComments(final int id, TaskCallback<CommentList> callback, Object caller) {
        Callable<CommentList> callable = new Callable<CommentList>() {
            @Override
            public CommentList call() throws Exception {
                DataController dc = getApp().getDataController();
                CommentList result = dc.getTopComments(id);
                return result;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * The commentId is forwarded to postComment together with the post id and text; DataController
     * decides what that value means.
     */
    public String doPostComment(final int id, final String text, final int commentId, TaskCallback<Comment> callback, Object caller) {
        Callable<Comment> callable = new Callable<Comment>() {
            @Override
            public Comment call() throws Exception {
                DataController dc = getApp().getDataController();
                Comment result = dc.postComment(id, text, commentId);
                return result;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 举报评论
     *
     * @param commentId
     * @param type
     * @param callback
     * @param caller
     * @return
     */
    public String doReportComment(final String commentId, final int type, TaskCallback<Boolean> callback, Object caller) {
        // Here the comment id is a String, while doDeleteComment and doVoteComment take an int.
        // The task returns true once reportComment returns without throwing.
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                DataController dc = getApp().getDataController();
                dc.reportComment(commentId, type);
                return true;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 删除评论
     *
     * @param commentId
     * @param callback
     * @param caller
     * @return
     */
    public String doDeleteComment(final int commentId, TaskCallback<Comment> callback, Object caller) {
        Callable<Comment> callable = new Callable<Comment>() {
            @Override
            public Comment call() throws Exception {
                DataController dc = getApp().getDataController();
                Comment result = dc.deleteComment(commentId);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 对评论投票
     *
     * @param commentId
     * @param vote
     * @param callback
     * @param caller
     * @return
     */
    public String doVoteComment(final int commentId, boolean vote, TaskCallback<Comment> callback, Object caller) {
        // The vote flag is captured by the anonymous class; it is effectively final, so the value
        // at call time is the one sent.
        Callable<Comment> callable = new Callable<Comment>() {
            @Override
            public Comment call() throws Exception {
                DataController dc = getApp().getDataController();
                Comment result = dc.voteComment(commentId, vote);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 获取通知
     *
     * @param count    获取数量
     * @param callback
     * @param caller
     * @return
     */
    public String doGetNotifications(final int start, final int count, TaskCallback<NotificationList> callback, Object caller) {
        // Start and count are passed to getNotifications in that order to page through the
        // notification list.
        Callable<NotificationList> callable = new Callable<NotificationList>() {
            @Override
            public NotificationList call() throws Exception {
                DataController dc = getApp().getDataController();
                NotificationList result = dc.getNotifications(start, count);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 将通知标记为已读
     *
     * @param ids
     * @param callback
     * @param caller
     * @return
     */
    public String doMarkNotifications(final int[] ids, TaskCallback<Boolean> callback, Object caller) {
        // The array is captured by reference, so changes the caller makes to ids before the task
        // runs are seen by markNotifications.
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                DataController dc = getApp().getDataController();
                dc.markNotifications(ids);
                return true;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 获取喜欢的日报列表
     *
     * @param sinceId
     * @param maxId
     * @param forceReload
     * @param callback
     * @param caller
     * @return
     */
    public String doGetLikedStream(final String sinceId, final String maxId,
                                   final boolean forceReload,
                                   final TaskCallback<Stream> callback, Object caller) {
        checkArguments(caller);
        Callable<Stream> callable = new Callable<Stream>() {
            @Override
            public Stream call() throws Exception {
                getApp().getCacheController();
                getApp().getAppDataStore();
                DataController dc = getApp().getDataController();
                // Always asks DataController; nothing is read from or written to the stream cache
                // in this method, so the result is never marked fromCache.
                Stream result = dc.getLikedStream(sinceId, maxId);
                return result;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 搜索日报
     *
     * @param keyword
     * @param start
     * @param callback
     * @param caller
     * @return
     */
    public String doGetSearchStream(final String keyword, final int start,
                                    final TaskCallback<Stream> callback, Object caller) {
        checkArguments(caller);
        Callable<Stream> callable = new Callable<Stream>() {
            @Override
            public Stream call() throws Exception {
                DataController dc = getApp().getDataController();
                // Start is the paging position passed through to searchStream; the result is
                // returned as is without caching.
                return dc.searchStream(keyword, start);
            }
        };
        return add(callable, callback, caller);
    }

    public String doGetSearchAuthors(final String keyword, final int start,
                                     final TaskCallback<Authors> callback, Object caller) {
        checkArguments(caller);
        Callable<Authors> callable = new Callable<Authors>() {
            @Override
            public Authors call() throws Exception {
                DataController dc = getApp().getDataController();
                // Same paging scheme as doGetSearchStream, but returns Authors.
                return dc.searchAuthors(keyword, start);
            }
        };
        return add(callable, callback, caller);
    }

    public String doGetAuthorStream(final String authorId, final String lastStreamId,
                                    final TaskCallback<AuthorStream> callback, Object caller) {
        checkArguments(caller);
        Callable<AuthorStream> callable = new Callable<AuthorStream>() {
            @Override
            public AuthorStream call() throws Exception {
                // For authorId "42" the key is "author_stream_42". The result is written to the
                // cache only when non-null and nothing is read from that key here; a null result
                // still reaches onTaskSuccess.
                final String key = String.format("author_stream_%1$s", authorId);
                CacheController cc = getApp().getCacheController();
                DataController dc = getApp().getDataController();
                AuthorStream result = dc.getAuthorStream(authorId, lastStreamId);
                if (result != null) {
                    cc.put(key, result);
                }
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    public String doGetColumnStream(final int columnId, final String lastStreamId,
                                    final TaskCallback<ColumnStream> callback, Object caller) {
        checkArguments(caller);
        Callable<ColumnStream> callable = new Callable<ColumnStream>() {
            @Override
            public ColumnStream call() throws Exception {
                // The %1$d format needs an integer, which columnId is; columnId 7 gives
                // "column_stream_7".
                final String key = String.format("column_stream_%1$d", columnId);
                CacheController cc = getApp().getCacheController();
                DataController dc = getApp().getDataController();
                ColumnStream result = dc.getColumnStream(columnId, lastStreamId);
                if (result != null) {
                    cc.put(key, result);
                }
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 获取栏目
     *
     * @param callback
     * @param caller
     * @return
     */
    public String doGetColumns(TaskCallback<ColumnsFragment.ColumnHolder> callback,
                               Object caller) {
        checkArguments(callback, caller);
        Callable<ColumnsFragment.ColumnHolder> callable = new Callable<ColumnsFragment.ColumnHolder>() {
            @Override
            public ColumnsFragment.ColumnHolder call() throws Exception {
                CacheController cc = getApp().getCacheController();
                // Column states map each column id to its total. On a memory miss they are rebuilt
                // from the disc column list and stored in memory only when that list exists;
                // otherwise an empty map is returned without being stored, so the next call reads
                // disc again.
                Map<Integer, Integer> states = cc.getColumnsStates();
                if (states == null) {
                    ColumnList list = cc.loadColumnsDiscCache();
                    states = new HashMap<Integer, Integer>();
                    if (list != null && list.columns != null) {
                        for (Column column : list.columns) {
                            states.put(column.id, column.total);
                        }
                        cc.putColumnsStates(states);
                    }
                }

                // On a memory miss the columns are fetched, stored in memory and on disc, and the
                // update time is recorded. States were built before this save, so on a cold start
                // a column whose disc total was 10 and whose fresh total is 12 comes back with 10
                // in states and 12 in columns.
                ColumnList columns = cc.getColumns();
                if (columns == null) {
                    DataController dc = getApp().getDataController();
                    columns = dc.getColumns();
                    cc.putColumns(columns);
                    cc.saveColumnsDiscCache(columns);
                    StateMachine.getInstance().setColumnsUpdatedTime(System.currentTimeMillis());
                }
                return new ColumnsFragment.ColumnHolder(states, columns);
            }
        };
        return add(callable, callback, caller);
    }


    /***********************************************************
     * 获取缓存
     ***********************************************************/

    /**
     * 获取本地缓存日报
     *
     * @param date
     * @param callback
     * @param caller
     * @return
     */
    @SuppressWarnings("unused")
    public String doGetCurrentStreamCache(final String date,
                                          final TaskCallback<Stream> callback, Object caller) {
        // Requires a date, since it is the cache key. Memory is tried before the data store, and a
        // stream found in either is marked fromCache. If neither has it, null is delivered through
        // onTaskSuccess.
        checkArguments(date, caller);
        Callable<Stream> callable = new Callable<Stream>() {
            @Override
            public Stream call() throws Exception {
                CacheController cc = getApp().getCacheController();
                AppDataStore store = getApp().getAppDataStore();
                Stream stream = cc.getStream(date);
                if (stream == null) {
                    stream = store.getCurrentStream(date);
                }
                if (stream != null) {
                    stream.fromCache = true;
                }
                return stream;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 获取本地缓存喜欢列表
     *
     * @param callback
     * @param caller
     * @return
     */
    public String doGetLikeStreamCache(
            final TaskCallback<Stream> callback, Object caller) {
        checkArguments(caller);
        Callable<Stream> callable = new Callable<Stream>() {
            @Override
            public Stream call() throws Exception {
                CacheController cc = getApp().getCacheController();
                AppDataStore store = getApp().getAppDataStore();
                // The liked stream is kept in memory under Constants.LIKE_STREAM_DATE_TEXT, using
                // the same getStream lookup as dated streams, and falls back to the store's liked
                // stream.
                Stream stream = cc.getStream(Constants.LIKE_STREAM_DATE_TEXT);
                if (stream == null) {
                    stream = store.getLikedStream();
                }
                if (stream != null) {
                    stream.fromCache = true;
                }
                return stream;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 获取过去的DailyStream
     *
     * @param date
     * @param forceLoad
     * @param callback
     * @param caller
     * @return
     */
    public String doGetPastStream(final String date, final boolean forceLoad,
                                  final TaskCallback<Stream> callback, Object caller) {
        checkArguments(date, caller);
        Callable<Stream> callable = new Callable<Stream>() {
            @Override
            public Stream call() throws Exception {
                CacheController cc = getApp().getCacheController();
                AppDataStore store = getApp().getAppDataStore();
                DataController dc = getApp().getDataController();
                Stream stream = null;
                // With forceLoad true both caches are skipped and the stream is always fetched;
                // otherwise memory, then the data store, are tried first.
                if (!forceLoad) {
                    stream = cc.getStream(date);
                    if (stream == null) {
                        stream = store.getPastStream(date);
                    }
                }
                // Fetched streams are saved to disc as complete but not put in memory and not
                // marked fromCache. For example, with forceLoad false, a memory miss and a store
                // hit, no fetch happens and the result is marked fromCache.
                if (stream == null) {
                    stream = dc.getStream(date);
                    if (stream != null) {
                        // disc cache
                        store.putStream(stream, true);
                    }
                } else {
                    stream.fromCache = true;
                }
                return stream;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 保存日报列表数据
     *
     * @param stream
     * @param complete
     * @param caller
     * @return
     */
    public String doSaveStreamDiscCache(final Stream stream, final boolean complete,
                                        Object caller) {
        // Both stream and caller must be non-null. Queued without a callback, so a failure from
        // putStream is only logged.
        checkArguments(stream, caller);
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final AppDataStore store = getApp().getAppDataStore();
                store.putStream(stream, complete);
                return true;
            }
        };
        return add(callable, caller);
    }


    private String doSaveSubscribeStates(TaskCallback<String> callback, Object caller) {
        checkArguments(caller);
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Map<String, Integer> map = DataHolder.getInstance().getNewSubscribeStates();
                CacheController cc = getApp().getCacheController();
                cc.saveSubscribeStatesDiscCache(map);
                return null;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 从本地缓存中加载订阅内容
     *
     * @param callback
     * @param caller
     * @return
     */
    public String doLoadSubscribeStates(TaskCallback<String> callback, Object caller) {
        checkArguments(caller);
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Copies the saved subscribe states from disc into the DataHolder singleton. The
                // task returns null, so onTaskSuccess receives null.
                CacheController cc = getApp().getCacheController();
                Map<String, Integer> map = cc.loadSubscribeStatesDiscCache();
                DataHolder.getInstance().putSubscribeStates(map);
                return null;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 获取已经订阅的内容
     *
     * @param count    获取数量
     * @param sinceId
     * @param maxId
     * @param callback
     * @param caller
     * @return
     */
    public String doGetSubscribedAuthors(final int count, final String sinceId,
                                         final String maxId, final TaskCallback<Authors> callback,
                                         Object caller) {
        checkArguments(caller);
        Callable<Authors> callable = new Callable<Authors>() {
            @Override
            public Authors call() throws Exception {
                DataController dc = getApp().getDataController();
                Authors result = dc.getSubscribedAuthors(count, sinceId, maxId);
                Map<String, Integer> map;
                // Maps each author id to its post count. Only a non-empty map is pushed into
                // DataHolder, and what is then saved to disc is the map getNewSubscribeStates
                // returns after that put, not just this page's map.
                if (result != null && result.authors != null) {
                    map = new HashMap<String, Integer>();
                    for (DailyAuthor author : result.authors) {
                        map.put(author.id, author.postCount);
                    }

                    if (!map.isEmpty()) {
                        DataHolder holder = DataHolder.getInstance();
                        holder.putNewSubscribeStates(map);
                        Map<String, Integer> temp = holder.getNewSubscribeStates();
                        CacheController cc = getApp().getCacheController();
                        cc.saveSubscribeStatesDiscCache(temp);
                    }

                }
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 获取精选订阅列表
     *
     * @param callback 回调
     * @param caller   调用者
     * @return 任务ID
     */
    public String doGetFeaturedAuthors(TaskCallback<Authors> callback, Object caller) {
        checkArguments(caller);
        Callable<Authors> callable = new Callable<Authors>() {
            @Override
            public Authors call() throws Exception {
                DataController dc = getApp().getDataController();
                return dc.getFeaturedAuthors();
            }
        };
        return add(callable, callback, caller);
    }


    public String doGetVerifiedAuthors(final int count, final int start,
                                       final TaskCallback<Authors> callback, Object caller) {
        checkArguments(caller);
        Callable<Authors> callable = new Callable<Authors>() {
            @Override
            public Authors call() throws Exception {
                DataController dc = getApp().getDataController();
                // Passes count before start, matching getVerifiedAuthors' parameter order.
                return dc.getVerifiedAuthors(count, start);
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 获取用户Profile
     *
     * @param userId
     * @param callback
     * @param caller
     * @return
     */
    public String doGetUserProfile(final String userId, TaskCallback<UserProfile> callback,
                                   Object caller) {
        checkArguments(caller);
        Callable<UserProfile> callable = new Callable<UserProfile>() {
            @Override
            public UserProfile call() throws Exception {
                DataController dc = getApp().getDataController();
                // The user id is not checked and may be null; it is passed to getUserProfile
                // unchanged.
                UserProfile result = dc.getUserProfile(userId);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 根据Id关注用户
     *
     * @param userId
     * @param callback
     * @param caller
     * @return
     */
    public String doFollow(final String userId, TaskCallback<UserProfile> callback, Object caller) {
        checkArguments(caller);
        Callable<UserProfile> callable = new Callable<UserProfile>() {
            @Override
            public UserProfile call() throws Exception {
                DataController dc = getApp().getDataController();
                // Delivers the UserProfile that follow returns; doUnfollow below mirrors it with
                // unfollow.
                UserProfile result = dc.follow(userId);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 取关
     *
     * @param userId
     * @param callback
     * @param caller
     * @return
     */
    public String doUnfollow(final String userId, TaskCallback<UserProfile> callback, Object caller) {
        checkArguments(caller);
        Callable<UserProfile> callable = new Callable<UserProfile>() {
            @Override
            public UserProfile call() throws Exception {
                DataController dc = getApp().getDataController();
                UserProfile result = dc.unfollow(userId);
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    /**
     * 注册设备
     *
     * @param callback
     * @param caller
     * @return
     */
    public String doRegisterDevice(TaskCallback<String> callback, Object caller) {
        checkArguments(caller);
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                DataController dc = getApp().getDataController();
                // Delivers the string returned by registerDevice; doUnRegisterDevice mirrors this
                // with unregisterDevice.
                String result = dc.registerDevice();
                return result;
            }
        };
        return add(callable, callback, caller);
    }

    public String doUnRegisterDevice(TaskCallback<String> callback, Object caller) {
        checkArguments(caller);
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                DataController dc = getApp().getDataController();
                String result = dc.unregisterDevice();
                return result;
            }
        };
        return add(callable, callback, caller);
    }


    public String doMergeDeviceData(TaskCallback<String> callback, Object caller) {
        checkArguments(caller);
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                DataController dc = getApp().getDataController();
                // Delivers the string from mergeDeviceData, which doLogin discards when it makes
                // the same call.
                return dc.mergeDeviceData();
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 登出
     *
     * @param callback
     * @param caller
     * @return
     */
    public String doLogout(TaskCallback<Boolean> callback, Object caller) {
        checkArguments(caller);
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final long start = System.currentTimeMillis();
                // Logout here only clears local data through DataUtils.cleanData, then pads to
                // Constants.TIME_PROGRESS_MIN_MS like doLogin.
                DataUtils.cleanData(getApp());
                long wait = Constants.TIME_PROGRESS_MIN_MS - (System.currentTimeMillis() - start);
                if (wait > 0) {
                    SystemClock.sleep(wait);
                }
                return true;
            }
        };
        return add(callable, callback, caller);
    }


    /**
     * 保存图片到本地文件
     *
     * @param imageUri
     * @param caller
     */
    public void doSaveImage(final String imageUri, Object caller) {
        // A null or empty URI returns before anything is queued, so no task id or toast is
        // produced. The method is void, so the queue's id is not exposed.
        if (StringUtils.isEmpty(imageUri)) {
            return;
        }
        // A TaskCallable named "saveImage" rather than a plain Callable, passed through the same
        // add path as the other tasks.
        TaskCallable<File> callable = new TaskCallable<File>("saveImage") {
            @Override
            public File call() throws Exception {
                final Uri uri = Uri.parse(imageUri);
                String scheme = uri.getScheme();
                File src = null;
                // A URI with no scheme makes scheme null, and a switch on a null String throws
                // NullPointerException, which reaches onTaskFailure. Schemes other than file, http
                // and https leave src null.
                switch (scheme) {
                    case "file":
                        src = new File(uri.getPath());
                        break;
                    case "https":
                    case "http":
                        // For web URLs an already cached image file is reused; only on a cache
                        // miss is the URL downloaded to a file.
                        src = ImageUtils.findImageCache(imageUri);
                        if (src == null) {
                            src = FileUtils.downloadUrlToFile(getApp(), imageUri);
                        }
                        break;
                }
                // The destination is created before src is checked. If either file is null, dest
                // becomes null and the null result takes the failure toast in onTaskSuccess.
                File dest = ImageUtils.createPictureFile();
                if (src != null && dest != null) {
                    IOUtils.copy(src, dest);
                } else {
                    dest = null;
                }
                return dest;
            }
        };
        // Success adds the file to the media store and shows its path in a toast. Failure, or a
        // null result, shows the fixed failure message. Both toasts use the app context, so they
        // do not depend on the caller's lifetime.
        TaskCallback<File> callback = new SimpleTaskCallback<File>() {
            @Override
            public void onTaskSuccess(File result, Bundle extras) {
                super.onTaskSuccess(result, extras);
                if (result == null) {
                    AndroidUtils.showToast(getApp(), R.string.msg_image_file_save_failed);
                    return;
                }
                MiscUtils.addToMediaStore(getApp(), result);
                // The File is the format argument, so the message shows its toString(), which is
                // its path.
                String msg = getApp().getString(R.string.msg_image_file_save_success_format, result);
                AndroidUtils.showToast(getApp(), msg);
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                super.onTaskFailure(e, extras);
                AndroidUtils.showToast(getApp(), R.string.msg_image_file_save_failed);
            }
        };
        // The task id returned by add is discarded here.
        add(callable, callback, caller);
    }

}
