/*
 * ButterKnife binder that finds the pull-to-refresh list and the error view by id in the inflated
 * layout and assigns them to the fragment's package-private fields. findRequiredView fails when an
 * id is missing, and castView checks the view's type.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchAuthorsFragment$$ViewBinder<T extends com.talderex.daily.fragment.SearchAuthorsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pulltorefresh, "field 'mPullToRefresh'");
    target.mPullToRefresh = (PullToRefreshListView) finder.castView(view, R.id.pulltorefresh, "field 'mPullToRefresh'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = (ErrorView) finder.castView(view, R.id.empty, "field 'mErrorView'");
  }

  /**
   * unbind nulls both fields so the fragment stops referring to the views.
   */
  @Override public void unbind(T target) {
    target.mPullToRefresh = null;
    target.mErrorView = null;
  }
}
