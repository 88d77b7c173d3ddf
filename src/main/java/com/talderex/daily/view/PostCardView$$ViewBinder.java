/*
 * Connects each annotated view field of a PostCardView to the child view with the matching
 * resource id, and clears those fields again on unbind. bind() runs one lookup per field through
 * the supplied Finder, which fails with the quoted field description when a required child is
 * missing. castView then converts the found view to the field's declared type. PostCardView.setUp
 * triggers this through ButterKnife.bind, so every field is usable once its constructor returns.
 */
package com.talderex.daily.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class PostCardView$$ViewBinder<T extends PostCardView> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. Each id is found first and then cast, so a
   * missing child is reported before any type mismatch.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.post_header_info, "field 'mInfoGroup'");
    target.mInfoGroup = finder.castView(view, R.id.post_header_info, "field 'mInfoGroup'");
    view = finder.findRequiredView(source, R.id.post_header_tag, "field 'mInfoTagView'");
    target.mInfoTagView = finder.castView(view, R.id.post_header_tag, "field 'mInfoTagView'");
    // mReadMarkView is declared as a plain View, so the found view is stored directly without a
    // cast.
    view = finder.findRequiredView(source, R.id.post_header_flag, "field 'mReadMarkView'");
    target.mReadMarkView = view;
    view = finder.findRequiredView(source, R.id.post_header_flag_icon, "field 'mReadMarkIconView'");
    target.mReadMarkIconView = finder.castView(view, R.id.post_header_flag_icon, "field 'mReadMarkIconView'");
    view = finder.findRequiredView(source, R.id.post_header, "field 'mHeaderGroup'");
    target.mHeaderGroup = finder.castView(view, R.id.post_header, "field 'mHeaderGroup'");
    view = finder.findRequiredView(source, R.id.post_header_title, "field 'mHeaderTitleView'");
    target.mHeaderTitleView = finder.castView(view, R.id.post_header_title, "field 'mHeaderTitleView'");
    view = finder.findRequiredView(source, R.id.post_content, "field 'mContentGroup'");
    target.mContentGroup = finder.castView(view, R.id.post_content, "field 'mContentGroup'");
    view = finder.findRequiredView(source, R.id.post_content_text, "field 'mContentTextView'");
    target.mContentTextView = finder.castView(view, R.id.post_content_text, "field 'mContentTextView'");
    view = finder.findRequiredView(source, R.id.post_content_thumb, "field 'mContentThumbView'");
    target.mContentThumbView = finder.castView(view, R.id.post_content_thumb, "field 'mContentThumbView'");
    view = finder.findRequiredView(source, R.id.post_image_large, "field 'mImageLargeGroup'");
    target.mImageLargeGroup = finder.castView(view, R.id.post_image_large, "field 'mImageLargeGroup'");
    view = finder.findRequiredView(source, R.id.post_image_image, "field 'mImageImageView'");
    target.mImageImageView = finder.castView(view, R.id.post_image_image, "field 'mImageImageView'");
    view = finder.findRequiredView(source, R.id.post_image_list, "field 'mImageListGroup'");
    target.mImageListGroup = finder.castView(view, R.id.post_image_list, "field 'mImageListGroup'");
  }

  /**
   * Nulls exactly the twelve fields that bind() assigns, so the card no longer holds references to
   * its children after unbinding.
   */
  @Override public void unbind(T target) {
    target.mInfoGroup = null;
    target.mInfoTagView = null;
    target.mReadMarkView = null;
    target.mReadMarkIconView = null;
    target.mHeaderGroup = null;
    target.mHeaderTitleView = null;
    target.mContentGroup = null;
    target.mContentTextView = null;
    target.mContentThumbView = null;
    target.mImageLargeGroup = null;
    target.mImageImageView = null;
    target.mImageListGroup = null;
  }
}
