/*
 * Connects the views inflated into an AuthorCardView to its six package-visible fields and clears
 * them again. bind finds each view by id in source, failing with the quoted field description when
 * one is missing, and casts it to the field's type; unbind sets all six fields back to null so the
 * card holds no view references afterwards.
 */
package com.talderex.daily.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class AuthorCardView$$ViewBinder<T extends com.talderex.daily.view.AuthorCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_image, "field 'mAvatarView'");
    target.mAvatarView = finder.castView(view, R.id.item_image, "field 'mAvatarView'");
    view = finder.findRequiredView(source, R.id.item_title, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.item_title, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.item_icon, "field 'mBadgeView'");
    target.mBadgeView = finder.castView(view, R.id.item_icon, "field 'mBadgeView'");
    view = finder.findRequiredView(source, R.id.item_text, "field 'mInfoView'");
    target.mInfoView = finder.castView(view, R.id.item_text, "field 'mInfoView'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButtonGroup'");
    // mButtonGroup is declared as a plain View, so it is assigned without a cast.
    target.mButtonGroup = view;
    view = finder.findRequiredView(source, R.id.item_button, "field 'mGoWebProfile'");
    target.mGoWebProfile = finder.castView(view, R.id.item_button, "field 'mGoWebProfile'");
  }

  @Override public void unbind(T target) {
    target.mAvatarView = null;
    target.mNameView = null;
    target.mBadgeView = null;
    target.mInfoView = null;
    target.mButtonGroup = null;
    target.mGoWebProfile = null;
  }
}
