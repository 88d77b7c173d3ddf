package com.talderex.daily.support.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talderex.daily.util.SwipeBackHelper;

/**
 * Holds an activity's whole window content. A fling from the left edge (SwipeBackHelper) goes
 * back, and scrollToFinishActivity slides the content off to the right before finishing.
 */
public class SwipeBackLayout extends FrameLayout {

    private Activity mActivity;
    private SwipeBackHelper mHelper;
    private boolean mEnabled = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /**
     * Moves the decor view's content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        mHelper = new SwipeBackHelper(activity);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this, 0);
    }

    public void setEnableGesture(boolean enable) {
        mEnabled = enable;
    }

    public void scrollToFinishActivity() {
        animate().translationX(getWidth()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Every event goes to the gesture helper first; an event it takes as a swipe back is not
     * passed on to the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEnabled && mHelper != null && mHelper.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
