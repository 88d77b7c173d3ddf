/*
 * Binds UserIntroActivity's text field to the platform view with id text1 through the ButterKnife
 * finder, which fails when the view is missing; unbind clears the field.
 */
package com.talderex.daily.app;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UserIntroActivity$$ViewBinder<T extends UserIntroActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'mTextView'");
    target.mTextView = finder.castView(view, android.R.id.text1, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mTextView = null;
  }
}
