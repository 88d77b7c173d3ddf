/*
 * Connects a CommentsFragment to its inflated layout. bind looks up each required view by id and
 * casts it when the field has a narrower type. It stores each view on the target and gives the
 * login view a click listener that forwards to onLoginClick. unbind nulls the same six fields so
 * the fragment stops holding views.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.talderex.daily.view.SoftKeyboardLinearLayout;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;

public class CommentsFragment$$ViewBinder<T extends com.talderex.daily.fragment.CommentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // source, so every view listed here must exist in the layout.
    view = (View) finder.findRequiredView(source, R.id.root, "field 'mRootView'");
    target.mRootView = (SoftKeyboardLinearLayout) finder.castView(view, R.id.root, "field 'mRootView'");
    view = (View) finder.findRequiredView(source, R.id.overlay, "field 'mOverlayView'");
    target.mOverlayView = view;
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (EndlessRecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = (ErrorView) finder.castView(view, R.id.empty, "field 'mErrorView'");
    view = (View) finder.findRequiredView(source, R.id.lt_comments_footer_input, "field 'mInputView'");
    target.mInputView = view;
    view = (View) finder.findRequiredView(source, R.id.lt_comments_footer_login, "field 'mLoginView' and method 'onLoginClick'");
    target.mLoginView = view;
    // The debouncing listener ignores a click that closely follows another, so quick repeated taps
    // start the login flow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fields that bind filled. The click listener stays on the login view itself.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mOverlayView = null;
    target.mRecyclerView = null;
    target.mErrorView = null;
    target.mInputView = null;
    target.mLoginView = null;
  }
}
