/*
 * Fills the two view fields that PageContent declares from its inflated layout. bind finds the
 * views with the container and empty ids in source, casts them, and assigns them to the target.
 * unbind sets both fields back to null.
 */
package com.talderex.daily.view;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.support.PullToRefreshWebPageView;

public class PageContent$$ViewBinder<T extends PageContent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mPullToRefreshWebPageView'");
    target.mPullToRefreshWebPageView = finder.castView(view, R.id.container, "field 'mPullToRefreshWebPageView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.empty, "field 'mErrorView'");
  }

  @Override public void unbind(T target) {
    target.mPullToRefreshWebPageView = null;
    target.mErrorView = null;
  }
}
