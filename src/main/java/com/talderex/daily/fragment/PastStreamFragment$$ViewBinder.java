/*
 * Binds PastStreamFragment's list view (id list) and error view (id empty) from its inflated
 * layout into the matching fields, failing if either view is absent, and sets both fields back to
 * null on unbind so the fragment keeps no views afterwards.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;

// Generated code from Butter Knife. Do not modify!
public class PastStreamFragment$$ViewBinder<T extends com.talderex.daily.fragment.PastStreamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
