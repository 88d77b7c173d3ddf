/*
 * Fills the six view fields of a LoginActivity from its layout and clears them again: bind looks
 * each view up by resource id and casts it to the field's type, and unbind sets the same fields
 * back to null.
 */
package com.talderex.daily.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each findRequiredView call fails when its id is absent from the source, with the quoted field
   * name in the error message, and castView converts the found view to the field's declared type,
   * such as EditText, Button or ScrollView.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.edit_username, "field 'mUserId'");
    target.mUserId = finder.castView(view, R.id.edit_username, "field 'mUserId'");
    view = (View) finder.findRequiredView(source, R.id.edit_password, "field 'mPasswordEdit'");
    target.mPasswordEdit = finder.castView(view, R.id.edit_password, "field 'mPasswordEdit'");
    view = (View) finder.findRequiredView(source, R.id.btn_login, "field 'mLoginButton'");
    target.mLoginButton = finder.castView(view, R.id.btn_login, "field 'mLoginButton'");
    view = (View) finder.findRequiredView(source, R.id.btn_signup, "field 'mRegisterText'");
    target.mRegisterText = finder.castView(view, R.id.btn_signup, "field 'mRegisterText'");
    view = (View) finder.findRequiredView(source, R.id.btn_reset_password, "field 'mResetPassword'");
    target.mResetPassword = finder.castView(view, R.id.btn_reset_password, "field 'mResetPassword'");
    view = (View) finder.findRequiredView(source, R.id.scroll, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll, "field 'mScrollView'");
  }

  /**
   * Nulls exactly the six fields assigned in bind, releasing the activity's references to its
   * views.
   */
  @Override
  public void unbind(T target) {
      target.mUserId = null;
      target.mPasswordEdit = null;
      target.mLoginButton = null;
      target.mRegisterText = null;
      target.mResetPassword = null;
      target.mScrollView = null;
  }
}
