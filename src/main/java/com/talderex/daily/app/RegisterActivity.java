/*
 * Shows the account registration web page in a WebView and returns its outcome to the caller as an
 * activity result. onCreate binds the view, configures it in setWebView, then loads the address
 * built by createRegisterUrl. The WebViewClient hides the progress indicator once the page
 * finishes or fails, and ends the activity when the page navigates to the app's own scheme. The
 * back key walks the WebView history first, and onDestroy detaches and destroys the WebView.
 */
package com.talderex.daily.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.utils.LogUtils;

public class RegisterActivity extends BaseSwipeBackActivity {
    private static final String TAG = RegisterActivity.class.getName();

    /**
     * Sent as the page parameter of the registration address.
     */
    private static final String REGISTER_REFER = "Login";
    @Bind(R.id.webview)
    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        // Shown before loading starts; only onPageFinished or onReceivedError hide it.
        showProgressIndicator();
        // Must run before setWebView, which reads mWebView.
        ButterKnife.bind(this);
        setActionBarTitle(R.string.page_title_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setWebView();
        String registerUrl = createRegisterUrl();
        mWebView.loadUrl(registerUrl);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Fills the four positional placeholders in order with the app version, device id, channel and
     * REGISTER_REFER; with a version of 2.1 the app_version parameter reads 2.1 and page reads
     * Login.
     */
    private String createRegisterUrl() {
        String version = MainApp.getVersionName();
        String did = getApp().getUDID();
        String market = MainApp.getDoubanChannel();
        String refer = REGISTER_REFER;
        String url = String.format("https://www.accounts.example/accounts/register?app_name=daily_android&schema=doubandaily&app_version=%1$s&did=%2$s&market=%3$s&page=%4$s",
                version, did, market, refer);
        LogUtils.d(TAG, "createRegisterUrl() url=" + url);
        return url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // 初始化cookie同步manager
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        // Drops every stored cookie, so the page loads without an earlier login session.
        CookieManager.getInstance().removeAllCookie();
        // A failure while clearing the cache is ignored so the remaining settings still apply.
        try {
            mWebView.clearCache(true);
        } catch (Exception ignored) {
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // The default user agent and the channel go to MiscUtils.getWebViewUA, whose result
        // replaces the default.
        settings.setUserAgentString(MiscUtils.getWebViewUA(settings.getUserAgentString(), MainApp.getDoubanChannel()));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressIndicator();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An address with the app's scheme prefix ends registration: it is returned as the
                // result intent's data with RESULT_OK, and returning true keeps the WebView from
                // loading it.
                if (url.startsWith("doubandaily")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Hides the progress indicator, stops loading and hides the WebView, so no error
                // page stays on screen.
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgressIndicator();
                view.stopLoading();
                view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history while any remains; only then does the default
        // handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detaches the WebView before destroying it; with no parent nothing is done, and exceptions
     * during teardown are ignored.
     */
    private void destroyViews() {
        ViewGroup vp = (ViewGroup) mWebView.getParent();
        if (vp != null) {
            vp.removeView(mWebView);
            // 移除WebView内所有View
            try {
                mWebView.removeAllViews();
                mWebView.stopLoading();
                mWebView.destroy();
            } catch (Exception ex) {
                // skip
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyViews();
    }
}
