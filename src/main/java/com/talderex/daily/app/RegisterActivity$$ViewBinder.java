/*
 * Binds RegisterActivity's WebView field to the layout view with id webview through the
 * ButterKnife finder, which fails when the view is missing; unbind sets the field back to null.
 */
package com.talderex.daily.app;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
