/*
 * Binds MenuFragment's four view fields from a source view and clears them again. inject looks up
 * each view by resource id through the finder as a required view, passing the field name for its
 * error message. It then casts the list and avatar to their widget types. reset nulls all four
 * fields so the fragment keeps no views after its view is gone.
 */
package com.talderex.daily.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

/**
 * ButterKnife injector for com.talderex.daily.fragment.MenuFragment
 */
public class MenuFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final com.talderex.daily.fragment.MenuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;

    view = finder.findRequiredView(source, R.id.item_image, "field 'mAccountAvatar'");
    target.mAccountAvatar = (ImageView) view;

    view = finder.findRequiredView(source, R.id.menu_item_settings, "field 'mSettings'");
    target.mSettings = view;

    view = finder.findRequiredView(source, R.id.menu_item_login, "field 'mLogin'");
    target.mLogin = view;
  }

  public static void reset(com.talderex.daily.fragment.MenuFragment target) {
    target.mListView = null;
    target.mAccountAvatar = null;
    target.mSettings = null;
    target.mLogin = null;
  }

}
