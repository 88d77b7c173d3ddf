package com.talderex.daily.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talderex.daily.MainApp;
import com.talderex.daily.model.IApplication;
import com.talderex.daily.util.StatUtils;

/**
 * Base of the app's AppCompat screens: the application, a main-thread handler, the paused state,
 * a small progress indicator over the content, the action bar title and the home button.
 */
public abstract class BaseActivity extends AppCompatActivity implements IApplication {

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgressIndicator;
    private boolean mPaused;

    @Override
    public MainApp getApp() {
        return (MainApp) getApplication();
    }

    public Activity getBaseActivity() {
        return this;
    }

    public Handler getUiHandler() {
        return mUiHandler;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * The page name reported to the stats on resume and pause.
     */
    protected abstract String getPageName();

    /**
     * Called for the action bar's home button; the default goes back.
     */
    protected void onHomeClick() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        StatUtils.onResume(this, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        StatUtils.onPause(this, getPageName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarTitle(CharSequence title) {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    /**
     * A small spinner at the top end of the content. setContentView removes it from the content,
     * so it is added again when needed.
     */
    public void showProgressIndicator() {
        if (mProgressIndicator == null) {
            mProgressIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
            mProgressIndicator.setIndeterminate(true);
        }
        if (mProgressIndicator.getParent() == null) {
            final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(mProgressIndicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        mProgressIndicator.bringToFront();
        mProgressIndicator.setVisibility(View.VISIBLE);
    }

    public void hideProgressIndicator() {
        if (mProgressIndicator != null) {
            mProgressIndicator.setVisibility(View.GONE);
        }
    }
}
