/*
 * Binds ProfileLineView's two text fields to the platform text1 and text2 ids, failing if either
 * is missing. unbind nulls both fields.
 */
package com.talderex.daily.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ProfileLineView$$ViewBinder<T extends ProfileLineView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'mTvName'");
    target.mTvName = finder.castView(view, android.R.id.text1, "field 'mTvName'");
    view = finder.findRequiredView(source, android.R.id.text2, "field 'mTvCount'");
    target.mTvCount = finder.castView(view, android.R.id.text2, "field 'mTvCount'");
  }

  @Override public void unbind(T target) {
    target.mTvName = null;
    target.mTvCount = null;
  }
}
