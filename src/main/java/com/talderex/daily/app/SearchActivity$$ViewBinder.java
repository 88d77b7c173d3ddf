/*
 * Binds SearchActivity's switch bar field to the view with id search_switch through the
 * ButterKnife finder, which fails when the view is missing; unbind sets the field back to null.
 */
package com.talderex.daily.app;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.SearchSwitchBar;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_switch, "field 'mSwitchView'");
    target.mSwitchView = finder.castView(view, R.id.search_switch, "field 'mSwitchView'");
  }

  @Override public void unbind(T target) {
    target.mSwitchView = null;
  }
}
