/*
 * Keeps the action bar's home button in step with the start drawer. Each drawer open or close
 * callback, a configuration change, or a change to the dot flag runs syncState(). syncState()
 * reads the drawer's current state, then picks the indicator image and the spoken description from
 * it. onOptionsItemSelected() turns a home tap into an open or close of the same drawer, so the
 * next callback redraws the button.
 */
package com.talderex.daily.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.talderex.daily.util.ResUtils;

/**
 * Ties the action bar's home button to the start drawer. The button shows the first drawer image
 * while the drawer is closed and the second one while it is open, with a red dot on top while
 * showDotMark(true) is in force.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mDrawerImageRes;
    private final int mDrawerImageRes2;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private boolean mShowDot;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                 int drawerImageRes2, int openDrawerContentDescRes,
                                 int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerImageRes = drawerImageRes;
        mDrawerImageRes2 = drawerImageRes2;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
    }

    public void syncState() {
        // The cast means the activity has to be an AppCompatActivity. Without a support action bar
        // there is nothing to update, so the call returns quietly.
        final ActionBar ab = ((AppCompatActivity) mActivity).getSupportActionBar();
        if (ab == null) {
            return;
        }
        // Only the START drawer is checked; an END drawer never changes the button.
        final boolean open = mDrawerLayout.isDrawerOpen(GravityCompat.START);
        final int res = open ? mDrawerImageRes2 : mDrawerImageRes;
        // A resource id of 0 leaves the current indicator as it is, but the content description
        // below is still updated.
        if (res != 0) {
            Drawable d = ContextCompat.getDrawable(mActivity, res);
            if (mShowDot) {
                // The plain drawable is swapped for the one ResUtils builds from it, so the flag
                // has to be read on every sync.
                d = ResUtils.getBarDotDrawable(mActivity, d);
            }
            ab.setHomeAsUpIndicator(d);
        }
        // The description names the action a tap will take: close while the drawer is open, open
        // while it is closed.
        ab.setHomeActionContentDescription(open ? mCloseDrawerContentDescRes
                : mOpenDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /**
     * Handles the home button by opening or closing the drawer; other items are left to the
     * caller.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            // isDrawerVisible is also true while the drawer is only partly slid out, so a tap in
            // mid-slide closes it.
            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }

    public void showDotMark(boolean show) {
        // The flag is stored before syncState() so that the redraw already uses it.
        mShowDot = show;
        syncState();
    }

    /**
     * Left empty, so the indicator changes only when the drawer settles fully open or fully
     * closed, not while it slides.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
