/*
 * Hosts one post as a local HTML page whose content, styling and behaviour are driven through a
 * two-way JavaScript bridge. setUp configures the view once per instance, and setData stores the
 * post and its HTML, then loads a shell page built from HTML_TEMPLATE. Page script calls the
 * JavaScriptInterface registered as "app" to read mHtmlContent and display values. Link taps and
 * bridge events are posted to the main looper and passed to WebCallbacks. Native code reaches back
 * into the page through invokeJsFunction, which builds javascript: URLs. After destroy every load
 * path, including those calls, is ignored.
 */
package com.talderex.daily.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.util.CSSUtils;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WebPageView extends android.webkit.WebView {
    private static final String TAG = WebPageView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Context mContext;
    private Handler mUiHandler;
    /**
     * Fraction of content height saved by savePosition; -1 marks that nothing has been saved, and
     * restorePosition only scrolls when it is above 0.
     */
    private float mSavedPosition = -1f;
    private Post mPost;
    private String mTheme;
    /**
     * Set by setData and returned to page script through the bridge's getContent.
     */
    private String mHtmlContent; // for output to js


    private OnScrollChangedListener mOnScrollChangedListener;
    private WebCallbacks mCallbacks;

    private Map<String, ImageBox> mImagesMap = new HashMap<String, ImageBox>();

    /**
     * Set by destroy and checked by each load override, so loads issued after teardown are ignored
     * rather than reaching a destroyed view.
     */
    private boolean mDestroyed;

    public WebPageView(Context context) {
        super(context);
        initialize(context);
    }

    public WebPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WebPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        // Bound to the main looper, so runnables posted from bridge calls run on the UI thread
        // whichever thread the bridge call arrived on.
        mUiHandler = new Handler(Looper.getMainLooper());
        setUp();
    }

    @Override
    public void destroy() {
        // Set before super.destroy so that any load requested from here on, including one from
        // invokeJsFunction, is skipped.
        mDestroyed = true;
        super.destroy();
    }

    private void loadData(String data) {
        loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (!mDestroyed) {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (!mDestroyed) {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (!mDestroyed) {
            super.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (!mDestroyed) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public static interface OnScrollChangedListener {
        public void onScrollChanged(WebPageView webPageView, int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setUp() {
        LogUtils.v(TAG, "setUp()");
        clearCache(true);
        // Colour 0 is fully transparent, so the views behind show through until the page paints
        // its own background.
        setBackgroundColor(0);
        setHorizontalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with clearCache(true) above, every load comes from the network or the given
        // data, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (AndroidUtils.hasKitkat()) {
            // Any exception while applying TEXT_AUTOSIZING is swallowed, so setup continues with
            // the default layout algorithm.
            try {
                final WebSettings.LayoutAlgorithm textAutosizing = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
                settings.setLayoutAlgorithm(textAutosizing);
            } catch (Exception e) {
            }
        }
        setWebViewListeners();
        setWebViewClient();
        setJavaScriptInterface();
        // Cleared last so the instance accepts loads once it is fully configured.
        mDestroyed = false;
    }

    private final static int DEFAULT_TEXT_ZOOM = 100;
    private final static float MIN_TEXT_SIZE = 0.4f;
    private final static float MAX_TEXT_SIZE = 2.0f;
    private final static int DEFAULT_FONT_SIZE = 18;

    private void setWebViewClient() {
        LogUtils.v(TAG, "setWebViewClient()");
        WebViewClient webViewClient = new WebViewClient() {

            // Returning dispatchOnUrlClicked's result, which is always true, stops the WebView
            // from navigating itself; every link is handed to WebCallbacks.onUrlClicked instead.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return dispatchOnUrlClicked(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // WebViewClient callbacks already run on the UI thread, which is why this dispatch
                // is direct rather than posted.
                dispatchOnPageFinished(url);
            }

        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Writes page console output to the log under the JSConsole tag; returning true
                // marks the message as handled.
                LogUtils.i("JSConsole", cm.messageLevel() + ":" + cm.message() + " Line: " + cm.lineNumber() + " File:"
                        + cm.sourceId());
                return true;
            }
        };
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
    }

    @SuppressWarnings("unused")
    private void setWebViewListeners() {
        LogUtils.v(TAG, "setWebViewListeners()");
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The hit test result is only logged; the tap is still passed on unchanged.
                HitTestResult ht = getHitTestResult();
                if (ht != null && ht.getType() != HitTestResult.UNKNOWN_TYPE) {
                    LogUtils.v(TAG, "onSingleTapUp: type:" + ht.getType() + " extra: " + ht.getExtra());
                }
                return super.onSingleTapUp(e);
            }
        };
        GestureDetector detector = new GestureDetector(mContext, listener);
        // Download requests reach an empty listener, so no download is started.
        setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
            }

        });
    }

    @SuppressLint("JavascriptInterface")
    private void setJavaScriptInterface() {
        LogUtils.v(TAG, "setJavaScriptInterface()");
        // Exposes the bridge to page script as window.app; from API 17 only methods annotated
        // @JavascriptInterface are callable.
        addJavascriptInterface(new JavaScriptInterface(this), "app");
        fixWebViewJSInterface();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fixWebViewJSInterface() {
        // On Ice Cream Sandwich and later the interface registered under this name is removed,
        // leaving "app" as the page's only bridge.
        if (AndroidUtils.hasIceCreamSandwich()) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // JAVASCRIPT TO NATIVE
    //
    // //////////////////////////////////////////////////////////////////////

    private boolean dispatchFollowClicked(final String id) {
        // Bridge methods run on a WebView background thread, so the callback is posted to the UI
        // thread; mCallbacks is read when the runnable runs, not when it is posted.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    mCallbacks.onFollowClicked(id);
                }
            }
        });
        // Returns true at once, before the callback has run, so the value page script gets never
        // reflects the callback's own result.
        return true;
    }

    private boolean dispatchOnImageClicked(final String imgId) {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    mCallbacks.onImageClicked(imgId);
                }
            }
        });
        return true;
    }

    private boolean dispatchOnUrlClicked(final String url) {
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mCallbacks != null) {
                    mCallbacks.onUrlClicked(url);
                }
            }
        });
        return true;
    }

    private void dispatchOnWebReady() {
        LogUtils.v(TAG, "dispatchOnWebReady()");
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mCallbacks != null) {
                    mCallbacks.onWebReady();
                }
            }
        });
    }

    private void dispatchOnPageFinished(String url) {
        LogUtils.v(TAG, "dispatchOnPageFinished()");
        // Runs synchronously on the calling thread, unlike the posted dispatchers above.
        if (mCallbacks != null) {
            mCallbacks.onPageFinished(url);
        }
    }

    /**
     * Handler bound to the main looper.
     */
    private Handler getUiHandler() {
        return mUiHandler;
    }

    public interface WebCallbacks {

        public boolean onImageClicked(String imgId);

        public boolean onFollowClicked(String userId);

        public boolean onUrlClicked(String url);

        public void onWebReady();

        public void onPageFinished(String url);
    }

    private String getWebPageData() {
        // A post id of 0 is treated the same as no post, and the error text is loaded in place of
        // the page.
        if (mPost != null && mPost.id != 0) {
            // The chosen stylesheet URL fills %1$s in the template's first link element, so mTheme
            // must be set before setData for the theme to apply.
            return String.format(HTML_TEMPLATE, findCSS(mPost.cssVersion));
        } else {
            return "ERROR: POST IS NULL.";
        }
    }

    private String findCSS(int version) {
        // Passes the post's CSS version and the current theme to CSSUtils.findCSS.
        return CSSUtils.findCSS(getContext(), version, mTheme);
    }

    /**
     * Shell page with an empty page_content div; the stylesheet href is the one format slot, and
     * the bundled scripts load after the div so it exists when they run.
     */
    public static final String HTML_TEMPLATE = "<!DOCTYPE HTML>\n"
            + "<html>\n"
            + "<head>\n"
            + "<title></title>\n"
            + "<meta charset=\"utf-8\">\n"
            + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />\n"
            + "<link rel=\"stylesheet\" href=\"%1$s\">\n"
            + "<link rel=\"stylesheet\" href=\"file:///android_asset/css/dev.css\">\n"
            + "</head>\n"
            + "<body>\n"
            + "<div id=\"page_content\"></div>\n"
            + "<script src=\"file:///android_asset/js/jquery.js\"></script>\n"
            + "<script src=\"file:///android_asset/js/app.js\"></script>\n"
            + "</body>\n"
            + "</html>";


    /**
     * Takes six positional arguments: %1$s is the author link text, %2$s the avatar image source,
     * %3$s the id used in both author links, %4$s the column id, %5$s the column link text and
     * %6$s the href of the original-article link.
     */
    public static final String FOOTER_TEMPLATE = "  <div id=\"subscribe\">\n"
            + "     <p class=\"author-feed\">作者： <span class=\"author-name\"> <a href=\"doubandaily://author/%3$s\"> <img src=\"%2$s\" /> </a> <a href=\"doubandaily://author/%3$s\">%1$s</a> \n"
            + "     <span class=\"author-follow\">+&nbsp;订阅</span> \n"
            + "    <span class=\"author-unfollow\">&radic;&nbsp;已订阅 </span> </p> \n"
            + "  </div>\n"
            + "\n"
            + "   <p class=\"column\">栏目： <a id=\"column-bottom\" href=\"doubandaily://column/%4$s?position=bottom\">%5$s</a> </p> \n"
            + "   <div class=\"url_box\"> \n"
            + "    <a id=\"original_url\" href=\"%6$s\">查看原文</a> \n"
            + "    <span id=\"copyright\">&copy;版权属于作者 商业转载联系作者</span> \n"
            + "   </div>";

    // //////////////////////////////////////////////////////////////////////
    //
    // NATIVE TO JAVASCRIPT
    //
    // //////////////////////////////////////////////////////////////////////

    private static final String SEARCH_BOX_JS_INTERFACE_NAME = "searchBoxJavaBridge_";

    /**
     * Static nested class that holds the view through mWebView and delegates to its
     * package-private getters and dispatchers.
     */
    private static class JavaScriptInterface {
        static final String NAME = "app";
        private WebPageView mWebView;

        public JavaScriptInterface(WebPageView webView) {
            mWebView = webView;
        }

        @JavascriptInterface
        public String getContent() {
            return mWebView.getContentHtml();
        }

        @JavascriptInterface
        public String getFontFace() {
            return mWebView.getFontFace();
        }

        @JavascriptInterface
        public int getStatusBarHeight() {
            // Returns 0 directly rather than delegating to the view's getStatusBarHeight.
            return 0;
        }

        @JavascriptInterface
        public int getActionBarHeight() {
            return mWebView.getActionBarHeight();
        }

        @JavascriptInterface
        public int getSystemBarHeight() {
            // Also returns 0 without delegating to the view's getSystemBarHeight.
            return 0;
        }

        @JavascriptInterface
        public String getTextSize() {
            return mWebView.getTextSize();
        }

        @JavascriptInterface
        public String getTextColor() {
            return mWebView.getTextColor();
        }

        @JavascriptInterface
        public boolean isShowImage() {
            return mWebView.isShowImage();
        }

        @JavascriptInterface
        public boolean isAuthorFollowed() {
            return mWebView.isAuthorFollowed();
        }

        @JavascriptInterface
        public boolean onFollowClicked(String userId) {
            return mWebView.dispatchFollowClicked(userId);
        }

        @JavascriptInterface
        public boolean onImageClicked(String imgId) {
            return mWebView.dispatchOnImageClicked(imgId);
        }

        @JavascriptInterface
        public boolean onUrlClicked(String url) {
            return mWebView.dispatchOnUrlClicked(url);
        }

        @JavascriptInterface
        public void onWebReady() {
            mWebView.dispatchOnWebReady();
        }

    }

    /**
     * Invokes the page script's setCssById(id, name, value).
     */
    public void setCssById(String id, String name, Object value) {
        // For example setCssById("title", "color", "#fff") loads
        // javascript:setCssById("title","color","#fff").
        invokeJsFunction("setCssById", id, name, value);
    }

    String getTextSize() {
        return "";
    }

    String getTextColor() {
        return "";
    }

    String getContentHtml() {
        return mHtmlContent;
    }

    String getFontFace() {
        return "";
    }

    int getStatusBarHeight() {
        return MainApp.get().getStatusBarHeightDp();
    }

    int getActionBarHeight() {
        return MainApp.get().getActionBarHeightDp();
    }

    int getSystemBarHeight() {
        return MainApp.get().getSystemBarHeightDp();
    }

    boolean isShowImage() {
        return true;
    }

    boolean isAuthorFollowed() {
        // Null-safe, so false is returned when no post or no author has been set.
        return mPost != null && mPost.author != null && mPost.author.isFollowed;
    }

    public String getHtmlContent() {
        return mHtmlContent;
    }

    public void setCallbacks(WebCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    public void setTheme(String theme) {
        mTheme = theme;
    }

    /**
     * Loads the page immediately, so setTheme and setCallbacks should be called beforehand for the
     * CSS choice and onPageFinished to take effect.
     */
    public void setData(Post post, String htmlContent) {
        mPost = post;
        mHtmlContent = htmlContent;
        loadData(getWebPageData());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setTextScale(float scale) {
        WebSettings settings = getSettings();
        // Scales the 18-point base and truncates: a scale of 1.5 gives 27, and 0.75 gives 13.5,
        // which becomes 13.
        settings.setDefaultFontSize((int) (DEFAULT_FONT_SIZE * scale));
    }

    public void setDefaultFontSize(int textSize) {
        WebSettings settings = getSettings();
        settings.setDefaultFontSize(textSize);
    }

    public void setTextSize(String size) {
        invokeJsFunction("setTextSize", size);
    }

    public void setTextColor(int color) {
        // Masking with 0xFFFFFF drops alpha: 0xFF336699 becomes "#336699", and -1 becomes
        // "#FFFFFF".
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        invokeJsFunction("setTextColor", hexColor);
    }

    public void setFontFace(String fontFace) {
        invokeJsFunction("setFontFace", fontFace);
    }

    public void setImage(String imgId) {
        // Empty or null ids are ignored, so the page script is not called.
        if (StringUtils.isNotEmpty(imgId)) {
            invokeJsFunction("setImage", imgId);
        }
    }

    public void setAuthorMark() {
        invokeJsFunction("setAuthorMark");
    }

    public void setFollowed(boolean followed) {
        // Booleans are written unquoted, giving javascript:setFollowed(true).
        invokeJsFunction("setFollowed", followed);
    }

    public void hideFollowButton() {
        invokeJsFunction("hideFollowBtn");
    }

    /**
     * save current scroll position relative to the web content height
     *
     * @return 存储的位置
     */
    public float savePosition() {
        LogUtils.v(TAG, "savePosition()");
        float currentScrollY = getScrollY();
        // Subtracts the view's top offset within its parent, so a view placed lower stores a
        // smaller fraction.
        float inViewPortY = currentScrollY - getTop();
        float webContentHeight = getContentHeight();
        // Stores the position as a fraction: scrollY 600, top 0 and content height 2000 give 0.3.
        mSavedPosition = inViewPortY / webContentHeight;
        return mSavedPosition;
    }

    public float getRawContentHeight() {
        // getContentHeight is in CSS pixels; multiplying by the current scale gives screen pixels,
        // so 1000 at scale 1.5 gives 1500.
        return getContentHeight() * getScale();
    }

    public float getRawHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * scroll back to the saved position
     *
     * @return the saved position
     */
    public float restorePosition() {
        LogUtils.v(TAG, "restorePosition()");
        if (mSavedPosition > 0) {
            float marginTop = getTop();
            float webContentHeight = getContentHeight();
            // Reverses the saved fraction: top 0, content height 2000 and a saved 0.3 give a
            // scroll of 600; with top 100 the result is 100 + 1900 * 0.3 = 670.
            float currentScrollY = marginTop + (webContentHeight - marginTop) * mSavedPosition;
            scrollTo(0, Math.round(currentScrollY));
        }
        // Returns the stored value even when no scroll happened, so callers can tell that -1 or 0
        // meant nothing was restored.
        return mSavedPosition;
    }

    /**
     * Calls a page script function; text arguments are passed as quoted strings.
     */
    public void invokeJsFunction(String functionName, Object... args) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:").append(functionName);
        builder.append("(");
        // A null args array or no arguments gives an empty call such as
        // javascript:hideFollowBtn().
        if (args != null && args.length > 0) {
            int length = args.length;
            for (int i = 0; i < length; i++) {
                Object arg = args[i];
                // Only CharSequence values are quoted and escaped; any other value, including
                // null, is written through String.valueOf, so null becomes the script literal
                // null.
                if (arg instanceof CharSequence) {
                    builder.append("\"").append(escapeJsString(arg.toString())).append("\"");
                } else {
                    builder.append(String.valueOf(arg));
                }
                if (i < length - 1) {
                    builder.append(",");
                }
            }
        }
        builder.append(")");
        // Goes through the overridden loadUrl, so calls made after destroy are dropped silently.
        loadUrl(builder.toString());
    }

    // keeps a value inside its double-quoted script literal
    private static String escapeJsString(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example a"b becomes a\"b inside the literal.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

}
