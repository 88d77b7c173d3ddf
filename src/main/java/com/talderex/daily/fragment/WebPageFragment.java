/*
 * Shows a sequence of posts in a PageSwitcher of web pages, taking content from an IPageController
 * set by the host and serving as the switcher's page and web callbacks. Page changes are forwarded
 * to an optional outer PageCallback. Link taps are logged and opened, and options-menu items
 * change the font face or open the current post in a browser. Long-pressing an image in the
 * current web view offers a save action that runs as an app task. The fragment is registered on
 * the default bus between onCreate and onDestroy to receive author-state events.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.AuthorStateEvent;
import com.talderex.daily.controller.page.IPageController;
import com.talderex.daily.util.DoubanUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.PageSwitcher;
import com.talderex.daily.view.WebPageView;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.utils.StringUtils;

public class WebPageFragment extends BaseThemedFragment implements
        PageSwitcher.PageCallback, WebPageView.WebCallbacks {

    private static final boolean DEBUG = false;
    private static final String TAG = WebPageFragment.class.getSimpleName();

    /**
     * Menu IDs run consecutively from 4000: open in browser, then four font faces, then a test
     * item.
     */
    public static final int MENU_ID_OPEN_IN_BROWSER = 4000;
    public static final int MENU_ID_FONT_FACE_SANS = MENU_ID_OPEN_IN_BROWSER + 1;
    public static final int MENU_ID_FONT_FACE_SERIF = MENU_ID_OPEN_IN_BROWSER + 2;
    public static final int MENU_ID_FONT_FACE_FZBYKSK = MENU_ID_OPEN_IN_BROWSER + 3;
    public static final int MENU_ID_FONT_FACE_SHSCN = MENU_ID_OPEN_IN_BROWSER + 4;
    public static final int MENU_ID_TEST = MENU_ID_OPEN_IN_BROWSER + 5;

    /**
     * Filled by ButterKnife.bind in onCreateView, so it is null before the view exists.
     */
    @Bind(R.id.page_switcher)
    PageSwitcher mSwitcher;

    private int mFontSize;
    private String mFrom;
    /**
     * Must be set through setController before onActivityCreated, which passes it to the switcher.
     * The menu and link handlers also dereference it without a null check.
     */
    private IPageController mController;

    private PageSwitcher.PageCallback mPageCallback;
    private WebPageView.WebCallbacks mWebCallbacks;

    /**
     * The only place EXTRA_FROM is stored. onCreate reads it from the arguments, so a fragment
     * created another way has null getArguments() there.
     */
    public static WebPageFragment newInstance(String from) {
        Bundle args = new Bundle();
        args.putString(AppIntents.EXTRA_FROM, from);
        WebPageFragment f = new WebPageFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_OPEN_IN_BROWSER:
                // With no current post nothing opens, but the item still counts as handled.
                final Post current = mController.getCurrent();
                if (current != null) {
                    UIUtils.openUrl(getActivity(), current.url);
                }
                return true;
            case MENU_ID_FONT_FACE_SANS:
                // Font values are font-family lists; the two custom faces fall back to sans-serif.
                mSwitcher.setFontFace("sans-serif");
                return true;
            case MENU_ID_FONT_FACE_SERIF:
                mSwitcher.setFontFace("serif");
                return true;
            case MENU_ID_FONT_FACE_FZBYKSK:
                mSwitcher.setFontFace("fzbyksk, sans-serif");
                return true;
            case MENU_ID_FONT_FACE_SHSCN:
                mSwitcher.setFontFace("shscn, sans-serif");
                return true;
            case MENU_ID_TEST:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.getDefault().register(this);
        mFrom = getArguments().getString(AppIntents.EXTRA_FROM);
        // The font size is read once at creation and applied to the switcher in onActivityCreated.
        mFontSize = getApp().getPreferenceController().getContentFontSize();
    }

    @Override
    public void onPageChanged(int position) {
        // The context menu is registered on whatever web view the switcher returns at this point;
        // the position then goes to the outer callback if one was set.
        registerWebViewMenu();
        if (mPageCallback != null) {
            mPageCallback.onPageChanged(position);
        }
    }

    @Override
    public boolean onFollowClicked(String author) {
        onFollowClicked();
        return false;
    }

    @Override
    public boolean onImageClicked(String url) {
        return false;
    }

    @Override
    public boolean onUrlClicked(final String url) {
        // Every path returns true. Empty URLs are swallowed, and follow-action links go to
        // onFollowClicked without being opened.
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        final String authorId = DoubanUtils.matchActionFollow(url);
        if (StringUtils.isNotEmpty(authorId)) {
            onFollowClicked();
            return true;
        }
        // Only links starting with "http" are counted. Each such click is logged with the post id,
        // and a URL equal to the post's original URL, ignoring case, is also logged as an
        // original-link click. All other non-empty URLs still reach smartOpen.
        if (url.startsWith("http")) {
            final Post post = mController.getCurrent();
            if (post != null) {
                if (url.equalsIgnoreCase(post.originalUrl)) {
                    StatUtils.onWebOriginalUrlClick(getApp(), post.id);
                }
                StatUtils.onWebUrlClickEvent(getApp(), String.valueOf(post.id), url);
            }
        }
        DoubanUtils.smartOpen(getActivity(), url,false);
        return true;
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onWebReady() {

    }

    /**
     * Optional; onPageChanged checks it for null.
     */
    public void setPageCallback(PageSwitcher.PageCallback callback) {
        mPageCallback = callback;
    }

    public void setWebCallbacks(WebPageView.WebCallbacks webCallbacks) {
        mWebCallbacks = webCallbacks;
    }

    public void setController(IPageController controller) {
        mController = controller;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_page_switcher, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The switcher is fully configured before onActivityCreate and initPage, and the menu is
        // registered last. registerWebViewMenu skips registration when the switcher reports no web
        // view.
        mSwitcher.setFrom(mFrom);
        mSwitcher.setTheme(getAppTheme().getName());
        mSwitcher.setWebCallbacks(this);
        mSwitcher.setDefaultFontSize(mFontSize);
        mSwitcher.onActivityCreate();
        showContent();
        registerWebViewMenu();
    }

    public void showContent() {
        mSwitcher.initPage(mController, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSwitcher.onResume();
    }


    @Override
    public void onPause() {
        // The switcher is paused before the superclass pause, the reverse of onResume, where it
        // resumes after it.
        mSwitcher.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Bus.getDefault().unregister(this);
        mSwitcher.onDestroy();
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }


    private void registerWebViewMenu() {
        final View view = mSwitcher.getWebView();
        if (view != null) {
            registerForContextMenu(view);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on every view registered for a context menu being a WebView, which holds
        // for views added by registerWebViewMenu.
        final WebView wv = (WebView) v;
        final WebView.HitTestResult result = wv.getHitTestResult();
        if (result == null) {
            return;
        }
        final int type = result.getType();
        // Only long presses on images get a menu. For IMAGE_TYPE, the hit result's extra is the
        // image URL, which the save action captures.
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            final String imageUri = result.getExtra();
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.web_page, menu);
            MenuItem save = menu.findItem(R.id.menu_save);
            save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    getApp().getTaskController().doSaveImage(imageUri, getBaseFragment());
                    return true;
                }
            });
        }
    }

    private void onFollowClicked() {
        mController.getCurrent();
    }

    /**
     * Delivered through the default-bus registration made in onCreate, until onDestroy unregisters
     * it.
     */
    @BusReceiver
    public void onEventMainThread(AuthorStateEvent event) {
        event.getAuthor();
    }

}
