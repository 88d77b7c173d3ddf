/*
 * Binds PageSwitcher's two page fields to the views with ids page_0 and page_1 from the given
 * source, and clears them again on unbind.
 */
package com.talderex.daily.view;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class PageSwitcher$$ViewBinder<T extends PageSwitcher> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.page_0, "field 'mPageFirst'");
        target.mPageFirst = finder.castView(view, R.id.page_0, "field 'mPageFirst'");
        view = finder.findRequiredView(source, R.id.page_1, "field 'mPageSecond'");
        target.mPageSecond = finder.castView(view, R.id.page_1, "field 'mPageSecond'");
    }

    /**
     * Drops both references so the target no longer holds the views.
     */
    @Override public void unbind(T target) {
        target.mPageFirst = null;
        target.mPageSecond = null;
    }
}
