// Stand-in for Android-Next task TaskQueue (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs Callables on a thread pool and hands each result to its callback on the main thread.
 * Tasks are grouped by caller; after cancelAll(caller) none of that caller's callbacks runs.
 */
public final class TaskQueue {
    private static TaskQueue sDefault;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mSequence = new AtomicInteger();
    private final Map<Object, List<Task<?>>> mTasks = new IdentityHashMap<Object, List<Task<?>>>();

    public static synchronized TaskQueue getDefault() {
        if (sDefault == null) {
            sDefault = new TaskQueue();
        }
        return sDefault;
    }

    public <Result> String add(Callable<Result> callable, Object caller) {
        return add(callable, null, caller);
    }

    /**
     * Returns the tag of the new task.
     */
    public <Result> String add(Callable<Result> callable, TaskCallback<Result> callback,
                               Object caller) {
        final String name = callable instanceof TaskCallable
                ? ((TaskCallable<?>) callable).getName() : "task";
        final Task<Result> task = new Task<Result>(name + "-" + mSequence.incrementAndGet(),
                callable, callback, caller);
        synchronized (mTasks) {
            List<Task<?>> list = mTasks.get(caller);
            if (list == null) {
                list = new ArrayList<Task<?>>();
                mTasks.put(caller, list);
            }
            list.add(task);
            task.future = mExecutor.submit(task);
        }
        return task.tag;
    }

    /**
     * Cancels every unfinished task of the caller and returns how many there were.
     */
    public int cancelAll(Object caller) {
        final List<Task<?>> list;
        synchronized (mTasks) {
            list = mTasks.remove(caller);
        }
        if (list == null) {
            return 0;
        }
        for (Task<?> task : list) {
            task.cancelled = true;
            task.future.cancel(false);
        }
        return list.size();
    }

    private void remove(Task<?> task) {
        synchronized (mTasks) {
            final List<Task<?>> list = mTasks.get(task.caller);
            if (list != null && list.remove(task) && list.isEmpty()) {
                mTasks.remove(task.caller);
            }
        }
    }

    private final class Task<Result> implements Runnable {
        final String tag;
        final Callable<Result> callable;
        final TaskCallback<Result> callback;
        final Object caller;
        volatile boolean cancelled;
        Future<?> future;

        Task(String tag, Callable<Result> callable, TaskCallback<Result> callback, Object caller) {
            this.tag = tag;
            this.callable = callable;
            this.callback = callback;
            this.caller = caller;
        }

        @Override
        public void run() {
            Result result = null;
            Throwable error = null;
            try {
                result = callable.call();
            } catch (Throwable e) {
                error = e;
            }
            final Result r = result;
            final Throwable t = error;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    remove(Task.this);
                    if (cancelled || callback == null) {
                        return;
                    }
                    final Bundle extras = new Bundle();
                    if (t == null) {
                        callback.onTaskSuccess(r, extras);
                    } else {
                        callback.onTaskFailure(t, extras);
                    }
                }
            });
        }
    }
}
