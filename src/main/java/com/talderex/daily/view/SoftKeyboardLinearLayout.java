package com.talderex.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports the soft keyboard showing and hiding. The window is resized for the
 * keyboard, so a height loss of more than 100dp against the tallest height seen at this width
 * counts as a shown keyboard of that height.
 */
public class SoftKeyboardLinearLayout extends LinearLayout {

    public interface SoftKeyboardListener {
        void onSoftKeyboardChanged(boolean show, int height);
    }

    private SoftKeyboardListener mListener;
    private int mFullHeight;
    private boolean mShown;

    public SoftKeyboardLinearLayout(Context context) {
        super(context);
    }

    public SoftKeyboardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width (rotation) starts the measure again.
        if (w != oldw || h > mFullHeight) {
            mFullHeight = h;
        }
        final int keyboardHeight = mFullHeight - h;
        final boolean shown = keyboardHeight > 100 * getResources().getDisplayMetrics().density;
        if (shown != mShown) {
            mShown = shown;
            if (mListener != null) {
                mListener.onSoftKeyboardChanged(shown, keyboardHeight);
            }
        }
    }
}
