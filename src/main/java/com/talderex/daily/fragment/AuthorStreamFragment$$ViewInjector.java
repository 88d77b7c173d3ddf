/*
 * Binds and unbinds the fragment's pull-to-refresh list and error view by id. inject looks up each
 * view in the given source and casts it into the target's field, and reset sets both fields back
 * to null.
 */
package com.talderex.daily.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class AuthorStreamFragment$$ViewInjector
        {
public static void inject(ButterKnife.Finder finder, final AuthorStreamFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pulltorefresh, "field 'mPullToRefresh'");
        target.mPullToRefresh = (PullToRefreshListView) view;
        view = finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
        target.mErrorView = (ErrorView) view;
        }

public static void reset(AuthorStreamFragment target) {
        target.mPullToRefresh = null;
        target.mErrorView = null;
        }
        }
