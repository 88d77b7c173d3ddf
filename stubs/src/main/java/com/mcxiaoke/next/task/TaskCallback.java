// Stand-in for Android-Next task TaskCallback (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.task;

import android.os.Bundle;

/**
 * Result of a queued task, called on the main thread.
 */
public interface TaskCallback<Result> {

    void onTaskSuccess(Result result, Bundle extras);

    void onTaskFailure(Throwable error, Bundle extras);
}
