// Stand-in for Android-Next task TaskCallable (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.task;

import java.util.concurrent.Callable;

/**
 * A Callable with a name, for work queued on TaskQueue.
 */
public abstract class TaskCallable<Result> implements Callable<Result> {
    private final String mName;

    public TaskCallable(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
