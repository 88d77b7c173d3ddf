/*
 * Finds the views with ids gridview and empty in the given source and stores them in the
 * fragment's mGridView and mErrorView fields, each lookup failing under the quoted field name if
 * the view is missing; unbind sets both fields back to null.
 */
package com.talderex.daily.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;

public class ColumnsFragment$$ViewBinder<T extends ColumnsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridview, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.empty, "field 'mErrorView'");
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mErrorView = null;
  }
}
