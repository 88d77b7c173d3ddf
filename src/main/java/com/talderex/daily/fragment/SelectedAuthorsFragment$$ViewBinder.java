/*
 * Wires the fragment's two view fields to views looked up by id: bind finds each required view
 * under the source and casts it to the field's declared type.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.support.PullToRefreshStickyListView;
import com.talderex.daily.view.ErrorView;

public class SelectedAuthorsFragment$$ViewBinder<T extends com.talderex.daily.fragment.SelectedAuthorsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mPullToRefresh'");
    target.mPullToRefresh = finder.castView(view, R.id.container, "field 'mPullToRefresh'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.empty, "field 'mErrorView'");
  }

  /**
   * Clears both fields so the fragment no longer holds its old views.
   */
  @Override public void unbind(T target) {
    target.mPullToRefresh = null;
    target.mErrorView = null;
  }
}
