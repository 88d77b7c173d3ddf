// Stand-in for Android-Next task SimpleTaskCallback (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.task;

import android.os.Bundle;

/**
 * A TaskCallback that does nothing; override what is needed.
 */
public class SimpleTaskCallback<Result> implements TaskCallback<Result> {

    @Override
    public void onTaskSuccess(Result result, Bundle extras) {
    }

    @Override
    public void onTaskFailure(Throwable error, Bundle extras) {
    }
}
