/*
 * Hosts the settings screen and, in test mode, a menu of developer actions for caches, stored
 * tokens, preferences and debug screens. onCreate places SettingsFragment in the container; the
 * menu is rebuilt in onResume and on a DeveloperModeEvent so onCreateOptionsMenu re-checks test
 * mode. As an IAuthorable it lends a lazily built single sign-on handler to callers and forwards
 * activity results to it so the authorization flow can complete.
 */
package com.talderex.daily.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.talderex.daily.R;
import com.talderex.daily.common.event.DeveloperModeEvent;
import com.talderex.daily.fragment.SettingsFragment;
import com.talderex.daily.service.DataCacheService;
import com.talderex.daily.service.ImageCacheService;
import com.talderex.daily.service.RemoteCSSService;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.weibo.AccessTokenKeeper;
import com.talderex.daily.weibo.IAuthorable;
import com.talderex.daily.weibo.WeiboAuthManager;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SettingsActivity extends BaseSwipeBackActivity implements IAuthorable {
    private static final boolean DEBUG = false;
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Ids of the developer menu items; each must differ from the others for the switch in
     * onOptionsItemSelected to tell them apart.
     */
    private static final int ID_OPEN_DEBUG_UI = 8000;
    private static final int ID_CLEAR_ALL_CACHE = 8001;
    private static final int ID_CLEAR_DATA_CACHE = 8002;
    private static final int ID_CLEAR_IMAGE_CACHE = 8003;
    private static final int ID_PURGE_DATA_CACHE = 8004;
    private static final int ID_PURGE_IMAGE_CACHE = 8005;
    private static final int ID_CLEAR_WEIBO_TOKEN = 8006;
    private static final int ID_CLEAR_CSS_CACHE = 8007;
    private static final int ID_CLEAR_PREFERENCES = 8008;
    private static final int ID_OPEN_WEBVIEW_UI = 8009;
    private static final int ID_PUSH_SDK_DEBUG_UI = 8200;
    private static final int ID_CLOSE_DEVELOPER_MODE = 8100;

    /**
     * Built on first need by ensureAuthObject; stays null if construction throws.
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        showSettings();
    }

    private void setActionBar(final int title) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu on each return so the developer items follow the current test mode.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Developer items are added only in test mode; otherwise the menu comes from the
        // superclass alone.
        if (getApp().isTestMode()) {
            menu.add(0, ID_OPEN_DEBUG_UI, 0, "Open Debug UI");
            menu.add(0, ID_PUSH_SDK_DEBUG_UI, 0, "View Push Status");
            menu.add(0, ID_OPEN_WEBVIEW_UI, 0, "Open WebView");
            menu.add(0, ID_CLOSE_DEVELOPER_MODE, 0, "Turn Off DevMode");
            menu.add(0, ID_CLEAR_ALL_CACHE, 0, "Clear All Cache");
            menu.add(0, ID_CLEAR_DATA_CACHE, 0, "Clear Data Cache");
            menu.add(0, ID_CLEAR_IMAGE_CACHE, 0, "Clear Image Cache");
            menu.add(0, ID_PURGE_DATA_CACHE, 0, "Purge Data Cache");
            menu.add(0, ID_PURGE_IMAGE_CACHE, 0, "Purge Image Cache");
            menu.add(0, ID_CLEAR_WEIBO_TOKEN, 0, "Clear Weibo Token");
            menu.add(0, ID_CLEAR_CSS_CACHE, 0, "Clear CSS Cache");
            menu.add(0, ID_CLEAR_PREFERENCES, 0, "Clear Preferences");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Developer actions report true; the four cases that also call the superclass return its
        // answer instead, and unknown ids such as home go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case ID_OPEN_DEBUG_UI:
                UIUtils.showDebug(this);
                break;
            case ID_CLEAR_ALL_CACHE:
                // Clears the data cache, then the image cache.
                DataCacheService.clearAll(this);
                ImageCacheService.clearAll(this);
                break;
            case ID_CLEAR_DATA_CACHE:
                DataCacheService.clearAll(this);
                break;
            case ID_CLEAR_IMAGE_CACHE:
                ImageCacheService.clearAll(this);
                break;
            case ID_PURGE_DATA_CACHE:
                DataCacheService.purge(this, false);
                break;
            case ID_PURGE_IMAGE_CACHE:
                ImageCacheService.purge(this);
                break;
            case ID_CLEAR_WEIBO_TOKEN:
                AccessTokenKeeper.clear();
                handled = super.onOptionsItemSelected(item);
                break;
            case ID_CLEAR_CSS_CACHE:
                RemoteCSSService.clear(this);
                handled = super.onOptionsItemSelected(item);
                break;
            case ID_CLEAR_PREFERENCES:
                getApp().getPreferenceController().clear();
                handled = super.onOptionsItemSelected(item);
                break;
            case ID_OPEN_WEBVIEW_UI:
                UIUtils.showWebView(this, null, null);
                handled = super.onOptionsItemSelected(item);
                break;
            case ID_CLOSE_DEVELOPER_MODE:
                // Only the preference changes here; the developer items stay in the menu until it
                // is rebuilt in onResume or on a DeveloperModeEvent.
                getApp().getPreferenceController().setDeveloperMode(false);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Builds the handler if missing so the result can be passed on; if building failed, the
        // result is dropped.
        ensureAuthObject();
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public SsoHandler getAuthSsoHandler() {
        // Can return null when the handler could not be built.
        ensureAuthObject();
        return mSsoHandler;
    }

    @Override
    public void onAuthSuccess() {
    }

    @Override
    public void onAuthFail() {
    }

    /**
     * Any Throwable from building the handler is swallowed and mSsoHandler stays null, so the next
     * call tries again.
     */
    private void ensureAuthObject() {
        if (mSsoHandler == null) {
            try {
                final AuthInfo authInfo = new AuthInfo(this,
                        WeiboAuthManager.APP_KEY,
                        WeiboAuthManager.REDIRECT_URL,
                        WeiboAuthManager.SCOPE);
                mSsoHandler = new SsoHandler(this, authInfo);
            } catch (final Throwable e) {
            }
        }
    }

    public void showSettings() {
        final Fragment newFragment = new SettingsFragment();
        // Uses the platform fragment manager because SettingsFragment is an android.app.Fragment,
        // and commitAllowingStateLoss avoids a throw if state was already saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, newFragment)
                .commitAllowingStateLoss();
        setActionBar(R.string.page_title_settings);
    }

    public void showAccountSettings() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @BusReceiver
    public void onEventMainThread(final DeveloperModeEvent event) {
        final boolean enabled = event.isEnabled();
        invalidateOptionsMenu();
    }
}
