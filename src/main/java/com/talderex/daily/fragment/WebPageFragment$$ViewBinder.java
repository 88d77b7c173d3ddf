/*
 * Binds the page_switcher view from a WebPageFragment's layout to its mSwitcher field, and sets
 * the field back to null on unbind.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.PageSwitcher;

public class WebPageFragment$$ViewBinder<T extends com.talderex.daily.fragment.WebPageFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the layout has no page_switcher view. The field-name text
        // labels that error, and the one from castView when the view is not a PageSwitcher.
        view = (View) finder.findRequiredView(source, R.id.page_switcher, "field 'mSwitcher'");
        target.mSwitcher = (PageSwitcher) finder.castView(view, R.id.page_switcher, "field 'mSwitcher'");
    }

    @Override
    public void unbind(T target) {
        target.mSwitcher = null;

    }

}
