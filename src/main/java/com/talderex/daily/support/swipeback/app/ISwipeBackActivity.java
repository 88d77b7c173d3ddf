package com.talderex.daily.support.swipeback.app;

import com.talderex.daily.support.swipeback.SwipeBackLayout;

/**
 * Implemented by activities that host a SwipeBackLayout and can be swiped away to finish.
 */
public interface ISwipeBackActivity {

    /**
     * Set the swipe back enable
     */
    void setSwipeBackEnable(boolean enable);

    /**
     * Scroll to finish activity
     */
    void scrollToFinishActivity();

    /**
     * get the swipe back layout
     */
    SwipeBackLayout getSwipeBackLayout();

}
