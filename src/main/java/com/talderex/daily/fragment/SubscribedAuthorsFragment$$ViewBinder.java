/*
 * Wires the fragment's views after its layout is inflated. bind looks up three required views by
 * id and casts them into the target's fields. It also sends debounced clicks on item_button to
 * onButtonClick. unbind clears those three fields again.
 */
package com.talderex.daily.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SubscribedAuthorsFragment$$ViewBinder<T extends SubscribedAuthorsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so the layout must
    // contain pulltorefresh, empty, item_box and item_button.
    view = finder.findRequiredView(source, R.id.pulltorefresh, "field 'mPullToRefresh'");
    target.mPullToRefresh = finder.castView(view, R.id.pulltorefresh, "field 'mPullToRefresh'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.empty, "field 'mErrorView'");
    view = finder.findRequiredView(source, R.id.item_box, "field 'mNoSubscriptionView'");
    target.mNoSubscriptionView = finder.castView(view, R.id.item_box, "field 'mNoSubscriptionView'");
    view = finder.findRequiredView(source, R.id.item_button, "method 'onButtonClick'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so several quick taps don't open the
    // authors screen more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onButtonClick(p0);
      }
    });
  }

  @Override public void unbind(final T target) {
    target.mPullToRefresh = null;
    target.mErrorView = null;
    target.mNoSubscriptionView = null;
  }
}
