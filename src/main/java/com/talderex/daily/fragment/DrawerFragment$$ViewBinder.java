/*
 * Copies the drawer fragment's nine view fields from the inflated layout with ButterKnife's
 * Finder, and clears them again. `bind` looks up each view by id in `source` and stores it on the
 * target, casting the typed widgets to their declared field types. `unbind` sets the same nine
 * fields to null. `bind` has to run before the fragment touches any of these fields.
 */
package com.talderex.daily.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DrawerFragment$$ViewBinder<T extends DrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error reported when the layout has no view with this
    // id.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.item_box, "field 'mProfileView'");
    // Fields declared as plain View take the found view as is, so these need no cast.
    target.mProfileView = view;
    view = finder.findRequiredView(source, R.id.item_image, "field 'mProfileAvatar'");
    target.mProfileAvatar = finder.castView(view, R.id.item_image, "field 'mProfileAvatar'");
    view = finder.findRequiredView(source, R.id.item_text, "field 'mProfileText'");
    target.mProfileText = finder.castView(view, R.id.item_text, "field 'mProfileText'");
    view = finder.findRequiredView(source, R.id.menu_item_theme, "field 'mSwitchTheme'");
    target.mSwitchTheme = view;
    view = finder.findRequiredView(source, R.id.menu_item_theme_icon, "field 'mSwitchThemeIcon'");
    target.mSwitchThemeIcon = finder.castView(view, R.id.menu_item_theme_icon, "field 'mSwitchThemeIcon'");
    view = finder.findRequiredView(source, R.id.menu_item_theme_text, "field 'mSwitchThemeText'");
    target.mSwitchThemeText = finder.castView(view, R.id.menu_item_theme_text, "field 'mSwitchThemeText'");
    view = finder.findRequiredView(source, R.id.menu_item_offline, "field 'mClickOffline'");
    target.mClickOffline = view;
    view = finder.findRequiredView(source, R.id.menu_item_offline_text, "field 'mClickOfflineText'");
    target.mClickOfflineText = finder.castView(view, R.id.menu_item_offline_text, "field 'mClickOfflineText'");
  }

  @Override public void unbind(final T target) {
    // Nulling every field releases the fragment's hold on views that belonged to the torn-down
    // layout.
    target.mListView = null;
    target.mProfileView = null;
    target.mProfileAvatar = null;
    target.mProfileText = null;
    target.mSwitchTheme = null;
    target.mSwitchThemeIcon = null;
    target.mSwitchThemeText = null;
    target.mClickOffline = null;
    target.mClickOfflineText = null;
  }
}
