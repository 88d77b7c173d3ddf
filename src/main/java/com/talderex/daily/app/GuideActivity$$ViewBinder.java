/*
 * Attaches GuideActivity's pager, page indicator and button by id, and fails with the quoted
 * description if any of them is missing from the layout. It routes button clicks to onButtonClick
 * through a debounced listener. Unbinding sets the three fields to null but leaves the click
 * listener on the button view.
 */
package com.talderex.daily.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talderex.daily.R;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.indicator, "field 'mPageIndicator'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
    // The listener goes on the found view rather than on the cast field; both are the same object,
    // so the target's button gets the click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mButton = null;
  }
}
