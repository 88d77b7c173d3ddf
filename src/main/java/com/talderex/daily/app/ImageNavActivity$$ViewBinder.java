/*
 * Attaches ImageNavActivity's pager, caption overlay group and overlay text view by id, failing
 * with the quoted description if any of them is missing, and sets all three fields to null on
 * unbind.
 */
package com.talderex.daily.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class ImageNavActivity$$ViewBinder<T extends ImageNavActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.image_nav_overlay, "field 'mOverlayGroup'");
    target.mOverlayGroup = finder.castView(view, R.id.image_nav_overlay, "field 'mOverlayGroup'");
    view = finder.findRequiredView(source, R.id.image_nav_overlay_text, "field 'mOverlayText'");
    target.mOverlayText = finder.castView(view, R.id.image_nav_overlay_text, "field 'mOverlayText'");
  }

  /**
   * After unbind the activity must not touch these views; updateOverlay, for one, would find null
   * fields.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mOverlayGroup = null;
    target.mOverlayText = null;
  }
}
