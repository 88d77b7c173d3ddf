/*
 * Shows a web page in a WebView, with an error text view that takes the page's place when loading
 * fails. onCreate reads the mode, title and URL from the intent, binds the views, configures the
 * WebView in setWebView and then calls loadUrl. For talderex.com hosts with a logged-in user,
 * loadUrl goes through an account redirect and sends a bearer token. The client callbacks update
 * the progress indicator, the title, which view is visible and mPageUrl, which the open and copy
 * menu items use; onDestroy tears the WebView down.
 */
package com.talderex.daily.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.util.DoubanUtils;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseSwipeBackActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final String SEARCH_BOX_JS_INTERFACE_NAME = "searchBoxJavaBridge_";

    /**
     * Only WEB_MODE_NORMAL is ever tested: it turns on the options menu and link interception,
     * while the other two modes behave alike and get neither.
     */
    public static final int WEB_MODE_NORMAL = 0;
    public static final int WEB_MODE_PROMOTION = 1;
    public static final int WEB_MODE_ACCOUNT = 2;

    private int mMode;
    private String mTitle;
    /**
     * The URL requested by the intent; loadUrl and the refresh item always start from it, even
     * after the user has followed links.
     */
    private String mUriString;
    /**
     * The URL of the last page that finished loading, seeded from mUriString; the open and copy
     * menu items act on it.
     */
    private String mPageUrl;

    @Bind(R.id.root)
    ViewGroup mContainer;
    @Bind(android.R.id.edit)
    EditText mEditText;
    @Bind(R.id.webview)
    WebView mWebView;
    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        mMode = intent.getIntExtra(AppIntents.EXTRA_MODE, WEB_MODE_NORMAL);
        // A VIEW intent carries its title in EXTRA_TEXT and its URL as intent data; any other
        // action uses EXTRA_SUBJECT and EXTRA_URL. A null data Uri leaves mUriString null, so
        // loadUrl loads nothing.
        if (Intent.ACTION_VIEW.equals(action)) {
            mTitle = intent.getStringExtra(AppIntents.EXTRA_TEXT);
            Uri uri = intent.getData();
            if (uri != null) {
                mUriString = uri.toString();
            }
        } else {
            mTitle = intent.getStringExtra(AppIntents.EXTRA_SUBJECT);
            mUriString = getIntent().getStringExtra(AppIntents.EXTRA_URL);
        }
        LogUtils.d(TAG, "onCreate() action=" + action + " mUriString=" + mUriString);
        setContentView(R.layout.act_webview);
        hideProgressIndicator();
        ButterKnife.bind(this);
        mPageUrl = mUriString;
        // A null or empty title becomes an empty string, so the action bar never gets a null title
        // before the page reports its own.
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = "";
        }
        setActionBarTitle(mTitle);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        setWebView();
        loadUrl();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fixWebViewJSInterface() {
        if (AndroidUtils.hasIceCreamSandwich()) {
            // 修复Android4.0 JavascriptInterface漏洞
            mWebView.removeJavascriptInterface(SEARCH_BOX_JS_INTERFACE_NAME);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setWebView() {
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                WebView.HitTestResult result = mWebView.getHitTestResult();
                if (result != null && result.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                }
                return super.onSingleTapUp(e);
            }
        };
        new GestureDetector(this, gestureListener);

        // Setup WebView
        mWebView = (WebView) findViewById(R.id.webview);
        // Any exception from clearing the cache is swallowed, so WebView setup still goes on.
        try {
            mWebView.clearCache(true);
        } catch (Exception e) {

        }
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Downloads are not handled in the WebView; the URL is handed to UIUtils.openUrl with the
        // application object.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                UIUtils.openUrl(WebViewActivity.this.getApp(), url);
            }
        });
        fixWebViewJSInterface();
        mWebView.addJavascriptInterface(new AppInterface(), "app");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE, together with clearCache above, makes each visit fetch the page again,
        // even though DOM storage and the app cache stay enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);

        // The default user agent and MainApp.getDoubanChannel() go to MiscUtils.getWebViewUA, and
        // its result replaces the user agent for every request.
        settings.setUserAgentString(MiscUtils.getWebViewUA(settings.getUserAgentString(),
                MainApp.getDoubanChannel()));

        mWebView.setWebViewClient(new WebViewClient() {
            // onReceivedError sets this and onPageStarted clears it, so onPageFinished knows
            // whether to bring the WebView back or keep the error text showing.
            private boolean mPageError;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressIndicator();
                // Records the URL actually reached, which after the account redirect differs from
                // mUriString, then rebuilds the menu.
                mPageUrl = url;
                mWebView.getTitle();
                invalidateOptionsMenu();
                // After an error, the WebView is already hidden and the message shown; skipping
                // showWebView here keeps that state.
                if (!mPageError) {
                    showWebView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In normal mode, a URL that either DoubanUtils matcher accepts returns true, so
                // the WebView does not load it. Other URLs, and every URL in the other modes, load
                // in place.
                if (mMode == WEB_MODE_NORMAL) {
                    Activity activity = WebViewActivity.this.getBaseActivity();
                    if (DoubanUtils.matchDoubanApp(activity, url)) {
                        return true;
                    } else if (DoubanUtils.matchDoubanUrl(activity, url)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageError = false;
                mWebView.getTitle();
            }

            @Override
            public void onReceivedError(
                    WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgressIndicator();
                // Loading stops and the WebView is hidden before handleError fills in and shows
                // the text view.
                view.stopLoading();
                view.setVisibility(View.GONE);
                mPageError = true;
                handleError(errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the previous title in the action bar.
                if (title != null) {
                    mTitle = title;
                    setActionBarTitle(mTitle);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (WebViewActivity.this.isFinishing()) {
                    return;
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return new ProgressBar(WebViewActivity.this);
            }
        });
    }

    /**
     * Uses the WebView's own description when there is one; only when it is null or empty does the
     * error code pick a string resource. Codes from -8 to -2 inclusive, such as -6, give the
     * network IO message; any other code, such as -1 or -10, gets the generic open-failed message.
     */
    private void handleError(int errorCode, String description, String url) {
        if (StringUtils.isNotEmpty(description)) {
            showError(description);
        } else {
            if (errorCode < -1 && errorCode > -9) {
                showError(R.string.error_webview_network_io);
            } else {
                showError(R.string.error_webview_open_failed);
            }
        }
    }

    @Bind(android.R.id.text1)
    TextView mTextView;

    private void showError(int resId) {
        mTextView.setText(resId);
        showErrorView();
    }

    private void showError(CharSequence text) {
        mTextView.setText(text);
        showErrorView();
    }

    private void showErrorView() {
        mWebView.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        mWebView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
    }

    private void loadUrl() {
        LogUtils.v(TAG, "loadUrl() url=" + mUriString);
        // A null or empty mUriString loads nothing and leaves the progress indicator hidden.
        if (!StringUtils.isEmpty(mUriString)) {
            showProgressIndicator();
            Uri uri = Uri.parse(mUriString);
            boolean isDoubanDomain = isDoubanHost(uri.getHost());
            Map<String, String> headers = null;
            String url = mUriString;
            // The header map is created even when the access token is empty, in which case load
            // calls loadUrl with an empty map; the URL is wrapped by getRedirectUrl either way.
            if (isDoubanDomain && getApp().isLogin()) {
                headers = new HashMap<String, String>();
                String token = getApp().getAccessToken();
                if (StringUtils.isNotEmpty(token)) {
                    // The token is inserted into Constants.OAUTH2_BEARER_FORMAT to build the
                    // Authorization header value.
                    headers.put("Authorization", String.format(Constants.OAUTH2_BEARER_FORMAT, token));
                }
                url = getRedirectUrl(mUriString);
            }
            load(mWebView, url, headers);
        }
    }

    private static boolean isDoubanHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        return h.equals("talderex.com") || h.endsWith(".talderex.com");
    }

    /**
     * Puts the API key and the original URL in query parameters of the account redirect.
     * appendQueryParameter encodes the value, so the target's own ? and & characters stay inside
     * the url parameter.
     */
    private String getRedirectUrl(String url) {
        String redirectUrl = Uri.parse("https://www.talderex.com/accounts/auth2_redir").buildUpon()
                .appendQueryParameter("apikey", getApp().getApiKey())
                .appendQueryParameter("url", url)
                .build().toString();
        return redirectUrl;
    }

    /**
     * Only a null map takes the one-argument loadUrl; any non-null map, even an empty one, goes to
     * the overload that sends headers.
     */
    private void load(WebView webView, String url, Map<String, String> headers) {
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no webpage history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    private void destroyViews() {
        // Nothing is torn down if binding never set mContainer. The WebView is detached from its
        // parent before destroy, and exceptions during cleanup are ignored so onDestroy completes.
        if (mContainer != null) {
            mContainer.removeView(mWebView);
            try {
                mWebView.removeAllViews();
                mWebView.stopLoading();
                mWebView.destroy();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyViews();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The open, copy and refresh items exist only in normal mode.
        if (mMode == WEB_MODE_NORMAL) {
            getMenuInflater().inflate(R.menu.webview, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_open:
                onOpenClick();
                break;
            case R.id.menu_copy:
                onCopyClick();
                break;
            case R.id.menu_refresh:
                onRefreshClick();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void onOpenClick() {
        UIUtils.openUrl(this, mPageUrl);
    }

    private void onRefreshClick() {
        // Refresh reloads mUriString rather than the current page, so for talderex.com URLs the
        // auth redirect and headers are sent again.
        loadUrl();
    }

    private void onCopyClick() {
        doCopy();
    }

    private void doCopy() {
        MiscUtils.copyText(this, mPageUrl);
    }


    /**
     * Registered for page scripts under the name app. getJson returns a JSON string with fixed
     * package and version names; a JSONException only prints its stack trace, and the fields added
     * so far are still returned.
     */
    static class AppInterface {

        @JavascriptInterface
        public String getJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("packageName", "com.talderex.daily");
                json.put("versionName", "1.7.7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
