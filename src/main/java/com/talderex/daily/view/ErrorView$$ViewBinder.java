/*
 * Connects the thirteen views of an ErrorView's state layout to its fields and clears them again.
 * bind finds each view by id in source, failing with the quoted field description when one is
 * missing, and casts it to the declared field type; the views come in five groups, each a
 * container followed by its children. unbind nulls every field so the target no longer references
 * the inflated views.
 */
package com.talderex.daily.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class ErrorView$$ViewBinder<T extends com.talderex.daily.view.ErrorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Progress group: the container, its ProgressBar and its caption.
    view = finder.findRequiredView(source, R.id.empty_state_progress, "field 'mStateProgressGroup'");
    target.mStateProgressGroup = finder.castView(view, R.id.empty_state_progress, "field 'mStateProgressGroup'");
    view = finder.findRequiredView(source, R.id.empty_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.empty_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.empty_progress_text, "field 'mProgressText'");
    target.mProgressText = finder.castView(view, R.id.empty_progress_text, "field 'mProgressText'");
    // Text group: the container and its single line of text.
    view = finder.findRequiredView(source, R.id.empty_state_text, "field 'mStateTextGroup'");
    target.mStateTextGroup = finder.castView(view, R.id.empty_state_text, "field 'mStateTextGroup'");
    view = finder.findRequiredView(source, R.id.empty_text1, "field 'mText1'");
    target.mText1 = finder.castView(view, R.id.empty_text1, "field 'mText1'");
    // Button group: the container, an icon, a caption found under empty_text2 and the Button
    // itself.
    view = finder.findRequiredView(source, R.id.empty_state_button, "field 'mStateButtonGroup'");
    target.mStateButtonGroup = finder.castView(view, R.id.empty_state_button, "field 'mStateButtonGroup'");
    view = finder.findRequiredView(source, R.id.empty_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.empty_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.empty_text2, "field 'mButtonText'");
    target.mButtonText = finder.castView(view, R.id.empty_text2, "field 'mButtonText'");
    view = finder.findRequiredView(source, R.id.empty_button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.empty_button, "field 'mButton'");
    // Image group: the container, the image and its caption found under empty_text3.
    view = finder.findRequiredView(source, R.id.empty_state_image, "field 'mStateImageGroup'");
    target.mStateImageGroup = finder.castView(view, R.id.empty_state_image, "field 'mStateImageGroup'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.empty_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.empty_text3, "field 'mImageText'");
    target.mImageText = finder.castView(view, R.id.empty_text3, "field 'mImageText'");
    // The empty group is bound as a container only, with no child fields.
    view = finder.findRequiredView(source, R.id.empty_state_nothing, "field 'mStateEmptyGroup'");
    target.mStateEmptyGroup = finder.castView(view, R.id.empty_state_nothing, "field 'mStateEmptyGroup'");
  }

  @Override public void unbind(T target) {
    // All thirteen fields are cleared in the order bind set them.
    target.mStateProgressGroup = null;
    target.mProgressBar = null;
    target.mProgressText = null;
    target.mStateTextGroup = null;
    target.mText1 = null;
    target.mStateButtonGroup = null;
    target.mIcon = null;
    target.mButtonText = null;
    target.mButton = null;
    target.mStateImageGroup = null;
    target.mImage = null;
    target.mImageText = null;
    target.mStateEmptyGroup = null;
  }
}
