/*
 * Copies four views from the inflated welcome layout into the activity's package-visible fields,
 * and clears them again; bind is reached through ButterKnife.bind(this) in
 * WelcomeActivity.onCreate, after setContentView.
 */
package com.talderex.daily.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

/**
 * <p/>Generated code from Butter Knife. Do not modify!</p>
 */
public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair first looks the view up by id, where findRequiredView fails with the quoted field
   * name if the id is absent, then casts it to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_slogan, "field 'mSloganText'");
    target.mSloganText = finder.castView(view, R.id.app_slogan, "field 'mSloganText'");
    view = finder.findRequiredView(source, R.id.market_logo, "field 'mMarketLogo'");
    target.mMarketLogo = finder.castView(view, R.id.market_logo, "field 'mMarketLogo'");
    view = finder.findRequiredView(source, R.id.market_text, "field 'mMarketText'");
    target.mMarketText = finder.castView(view, R.id.market_text, "field 'mMarketText'");
    view = finder.findRequiredView(source, R.id.splash_footer_text, "field 'mFooterText'");
    target.mFooterText = finder.castView(view, R.id.splash_footer_text, "field 'mFooterText'");
  }

  /**
   * Nulling the four fields drops the activity's references to the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mSloganText = null;
    target.mMarketLogo = null;
    target.mMarketText = null;
    target.mFooterText = null;
  }
}
