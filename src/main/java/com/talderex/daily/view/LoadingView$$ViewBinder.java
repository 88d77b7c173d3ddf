/*
 * Binds the progress bar and text view of a LoadingView by id, failing with the quoted field
 * description when either is missing, and nulls both fields again in unbind.
 */
package com.talderex.daily.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class LoadingView$$ViewBinder<T extends com.talderex.daily.view.LoadingView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.footer_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.footer_progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.footer_text, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.footer_text, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mTextView = null;
  }
}
