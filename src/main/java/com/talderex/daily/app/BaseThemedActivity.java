package com.talderex.daily.app;

import android.os.Bundle;

import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.common.event.AccountEvent;
import com.talderex.daily.common.event.ThemeChangedEvent;
import com.talderex.daily.theme.ThemeValues;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

/**
 * A screen in the app's current theme. It listens on the bus from onCreate to onDestroy, so the
 * bus receivers of subclasses are registered too; a theme change recreates the screen, and account
 * login and logout are passed to onAccountLogin and onAccountLogout.
 */
public abstract class BaseThemedActivity extends BaseActivity {

    private ThemeValues mThemeValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the window is built in super.onCreate.
        getApp().applyTheme(this);
        super.onCreate(savedInstanceState);
        Bus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        Bus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Loaded once from the theme the app had when this screen was created.
     */
    public ThemeValues getThemeValues() {
        if (mThemeValues == null) {
            mThemeValues = ThemeValues.load(this);
        }
        return mThemeValues;
    }

    protected void onAccountLogin(AccountInfo newAccount) {
    }

    protected void onAccountLogout(AccountInfo oldAccount) {
    }

    @BusReceiver
    public void onEventMainThread(AccountEvent event) {
        if (AccountEvent.Type.LOGIN.equals(event.getType())) {
            onAccountLogin(event.getAccountInfo());
        } else if (AccountEvent.Type.LOGOUT.equals(event.getType())) {
            onAccountLogout(event.getAccountInfo());
        }
    }

    @BusReceiver
    public void onEventMainThread(ThemeChangedEvent event) {
        recreate();
    }
}
