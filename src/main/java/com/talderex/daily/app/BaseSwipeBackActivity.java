/*
 * Wraps a themed screen's content in a SwipeBackLayout, made and attached once in onPostCreate.
 * The ISwipeBackActivity methods forward to that layout.
 */
package com.talderex.daily.app;

import android.os.Bundle;

import com.talderex.daily.support.swipeback.SwipeBackLayout;
import com.talderex.daily.support.swipeback.app.ISwipeBackActivity;

/**
 * A themed screen that can be swiped away: its window content sits in a SwipeBackLayout from
 * onPostCreate on.
 */
public abstract class BaseSwipeBackActivity extends BaseThemedActivity implements ISwipeBackActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate has set the content view. The null check keeps a second
        // layout from being attached.
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
            mSwipeBackLayout.attachToActivity(this);
        }
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Null until onPostCreate has run, so setSwipeBackEnable and scrollToFinishActivity must
        // be called after it.
        return mSwipeBackLayout;
    }
}
