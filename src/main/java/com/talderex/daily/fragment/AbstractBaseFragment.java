package com.talderex.daily.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.talderex.daily.MainApp;
import com.talderex.daily.app.BaseActivity;
import com.talderex.daily.model.IApplication;
import com.talderex.daily.theme.AppTheme;

/**
 * Base of the app's fragments. The progress indicator and the title go to the host activity when
 * it is one of the app's BaseActivity screens.
 */
public abstract class AbstractBaseFragment extends Fragment implements IApplication {

    @Override
    public MainApp getApp() {
        return MainApp.get();
    }

    public AppTheme getAppTheme() {
        return getApp().getAppTheme();
    }

    /**
     * The fragment itself, for callers inside anonymous classes.
     */
    public Fragment getBaseFragment() {
        return this;
    }

    protected abstract String getPageName();

    public void finishActivity() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void showProgressIndicator() {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressIndicator();
        }
    }

    public void hideProgressIndicator() {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressIndicator();
        }
    }

    public void setActionBarTitle(CharSequence title) {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setActionBarTitle(title);
        }
    }
}
