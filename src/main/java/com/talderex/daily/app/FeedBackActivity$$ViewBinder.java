/*
 * Binds the activity's EditText with the platform id android.R.id.edit to mEditView on bind,
 * failing if that view is absent, and sets the field back to null on unbind.
 */
package com.talderex.daily.app;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

public class FeedBackActivity$$ViewBinder<T extends FeedBackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.edit, "field 'mEditView'");
    target.mEditView = finder.castView(view, android.R.id.edit, "field 'mEditView'");
  }

  @Override public void unbind(T target) {
    target.mEditView = null;
  }
}
