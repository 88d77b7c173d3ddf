/*
 * Turns a quick horizontal fling that starts near the left edge of the screen into a back press on
 * the activity. The activity passes its touch events to onTouchEvent, which feeds a
 * GestureDetector. The detector's listener checks each fling against three pixel thresholds read
 * from dimension resources when the helper is built, and calls onBackPressed when all three hold.
 */
package com.talderex.daily.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talderex.daily.R;

public class SwipeBackHelper {

    private Activity mTarget;
    private GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mGestureListener;
    private int mSwipeStartOffset;
    private int mSwipeXDistanceMin;
    private int mSwipeYDistanceMax;

    public SwipeBackHelper(Activity target) {
        this.mTarget = target;
        initGestureDetector(target);
    }

    /**
     * Any exception thrown while the detector processes the event is swallowed and reported as
     * unhandled, so the activity can fall back to its normal touch handling.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled;
        try {
            handled = mGestureDetector.onTouchEvent(ev);
        } catch (Exception e) {
            handled = false;
        }
        return handled;
    }

    private void initGestureDetector(Context context) {
        final Resources res = context.getResources();
        mSwipeStartOffset = res.getDimensionPixelSize(R.dimen.swipe_start_offset);
        mSwipeXDistanceMin = res.getDimensionPixelSize(R.dimen.swipe_x_threshold);
        mSwipeYDistanceMax = res.getDimensionPixelSize(R.dimen.swipe_y_threshold);

        mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                boolean handled = false;
                // Without both the start and end events no distances can be measured, so the fling
                // is left unhandled.
                if (e1 != null && e2 != null) {
                    final float x1 = e1.getRawX();
                    final float x2 = e2.getRawX();
                    final float y1 = e1.getRawY();
                    final float y2 = e2.getRawY();
                    final float xDistance = Math.abs(x2 - x1);
                    final float yDistance = Math.abs(y2 - y1);
                    // All three conditions must hold. With a start offset of 40px, a fling from
                    // x=20 to x=220 that drifts 15px vertically against a 100px minimum and a 50px
                    // maximum triggers a back press. Raw coordinates are measured from the screen,
                    // not the view.
                    if (x1 < mSwipeStartOffset
                            && xDistance > mSwipeXDistanceMin
                            && yDistance < mSwipeYDistanceMax) {
                        handled = handleSwipeBack();
                    } else {
                        // Any other fling goes to SimpleOnGestureListener, whose default returns
                        // false.
                        handled = super.onFling(e1, e2, velocityX, velocityY);
                    }
                }
                return handled;
            }
        };
        mGestureDetector = new GestureDetector(mTarget, mGestureListener);
    }

    private boolean handleSwipeBack() {
        mTarget.onBackPressed();
        return true;
    }
}
