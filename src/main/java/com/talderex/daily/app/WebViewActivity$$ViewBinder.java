/*
 * Connects the four view fields of a WebViewActivity to views in a layout source and clears them
 * again. bind finds each id with findRequiredView, casts it with castView to the field's type and
 * assigns it; the quoted field name goes to the finder for its error message. unbind nulls the
 * same four fields, so it must cover every field that bind sets.
 */
package com.talderex.daily.app;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.root, "field 'mContainer'");
        target.mContainer = (ViewGroup) finder.castView(view, R.id.root, "field 'mContainer'");
        view = finder.findRequiredView(source, android.R.id.edit, "field 'mEditText'");
        target.mEditText = (EditText) finder.castView(view, android.R.id.edit, "field 'mEditText'");
        view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
        target.mWebView = (WebView) finder.castView(view, R.id.webview, "field 'mWebView'");
        view = finder.findRequiredView(source, android.R.id.text1, "field 'mTextView'");
        target.mTextView = (TextView) finder.castView(view, android.R.id.text1, "field 'mTextView'");
    }

    @Override public void unbind(T target) {
        target.mContainer = null;
        target.mEditText = null;
        target.mWebView = null;
        target.mTextView = null;
    }
}
