/*
 * Copies views from an inflated layout into a SearchStreamFragment's package-visible fields. bind
 * looks up each required id and casts it to the field's type. unbind clears the same two fields so
 * the fragment drops its view references.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;

public class SearchStreamFragment$$ViewBinder<T extends com.talderex.daily.fragment.SearchStreamFragment>
  implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes the lookup fail, and the quoted field description names which field could
   * not be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = (EndlessRecyclerView) finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = (ErrorView) finder.castView(view, R.id.empty, "field 'mErrorView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mErrorView = null;
  }
}
