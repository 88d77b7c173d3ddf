/*
 * Looks up the list and empty-state views by id in a source view, casts each to its field type and
 * stores it, then nulls both fields on unbind so the fragment drops its view references.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;

public class CurrentStreamFragment$$ViewBinder<T extends CurrentStreamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is only used in the error raised when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.empty, "field 'mErrorView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mErrorView = null;
  }
}
