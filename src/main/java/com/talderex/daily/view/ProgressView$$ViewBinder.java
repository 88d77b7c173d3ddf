/*
 * Binds the four child views of a ProgressView to its fields after its layout is inflated, and
 * clears them again on unbind. Each lookup uses findRequiredView, so a layout lacking any of these
 * ids fails during bind rather than later. The two text views and the progress bar are cast to
 * their field types.
 */
package com.talderex.daily.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class ProgressView$$ViewBinder<T extends ProgressView>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyTextView'");
    target.emptyTextView = finder.castView(view, R.id.empty_text, "field 'emptyTextView'");
    view = finder.findRequiredView(source, R.id.empty_progress, "field 'progressView'");
    // progressView is declared as a plain View, so it is assigned without a cast.
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.empty_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.empty_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.empty_progress_text, "field 'progressTextView'");
    target.progressTextView = finder.castView(view, R.id.empty_progress_text, "field 'progressTextView'");
  }

  /**
   * Nulls exactly the fields that bind set, dropping the target's references to the views.
   */
  @Override public void unbind(final T target) {
    target.emptyTextView = null;
    target.progressView = null;
    target.progressBar = null;
    target.progressTextView = null;
  }
}
