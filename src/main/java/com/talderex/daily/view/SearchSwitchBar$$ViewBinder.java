/*
 * Connects the six views of a SearchSwitchBar's inflated layout to its fields: two clickable
 * button areas, their checked text labels and their indicator lines. Each lookup uses
 * findRequiredView, so a missing id fails during bind. The labels are cast to CheckedTextView and
 * the lines to CheckableImageView. unbind sets all six back to null.
 */
package com.talderex.daily.view;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.mcxiaoke.next.ui.layout.CheckableImageView;

public class SearchSwitchBar$$ViewBinder<T extends SearchSwitchBar>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The button areas are plain Views and need no cast; SearchSwitchBar attaches its click
    // listeners to them.
    view = finder.findRequiredView(source, R.id.button1, "field 'mButton1'");
    target.mButton1 = view;
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextView1'");
    target.mTextView1 = finder.castView(view, R.id.text1, "field 'mTextView1'");
    view = finder.findRequiredView(source, R.id.line1, "field 'mLine1'");
    target.mLine1 = finder.castView(view, R.id.line1, "field 'mLine1'");
    view = finder.findRequiredView(source, R.id.button2, "field 'mButton2'");
    target.mButton2 = view;
    view = finder.findRequiredView(source, R.id.text2, "field 'mTextView2'");
    target.mTextView2 = finder.castView(view, R.id.text2, "field 'mTextView2'");
    view = finder.findRequiredView(source, R.id.line2, "field 'mLine2'");
    target.mLine2 = finder.castView(view, R.id.line2, "field 'mLine2'");
  }

  @Override public void unbind(final T target) {
    target.mButton1 = null;
    target.mTextView1 = null;
    target.mLine1 = null;
    target.mButton2 = null;
    target.mTextView2 = null;
    target.mLine2 = null;
  }
}
