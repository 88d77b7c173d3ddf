/*
 * Butter Knife binder for AuthorProfileFragment: bind finds the list and the error view in the
 * inflated hierarchy by resource id, casts them and assigns them to the fragment's fields, and
 * unbind clears both fields again.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class AuthorProfileFragment$$ViewBinder<T extends com.talderex.daily.fragment.AuthorProfileFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is missing from the
        // layout, so the layout must contain both ids.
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
