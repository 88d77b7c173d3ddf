/*
 * Looks up the list and error views by id in the given source and stores them on the fragment's
 * two fields, reporting the quoted field name if a required view is absent; unbind sets both
 * fields back to null so the fragment stops holding them.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;

// Generated code from Butter Knife. Do not modify!
public class LikeStreamFragment$$ViewBinder<T extends LikeStreamFragment> implements ButterKnife.ViewBinder<T> {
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
