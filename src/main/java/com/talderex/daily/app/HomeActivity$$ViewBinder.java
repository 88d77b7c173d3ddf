/*
 * Looks up the drawer layout, the drawer panel and the content container in the source and assigns
 * them to the activity's fields. unbind sets the same three fields back to null.
 */
package com.talderex.daily.app;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup throws with the quoted field name if the id is absent, so the layout
    // must contain all three ids.
    view = finder.findRequiredView(source, R.id.root, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.root, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.drawer, "field 'mDrawer'");
    target.mDrawer = finder.castView(view, R.id.drawer, "field 'mDrawer'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
  }

  @Override
  public void unbind(final T target) {
    target.mDrawerLayout = null;
    target.mDrawer = null;
    target.mContainer = null;
  }
}
