/*
 * Keeps one visible fragment per container, keyed by tag. switchFragment hides the current
 * fragment and then shows, re-attaches, adds or creates the requested one, all in a single
 * transaction. It records that fragment in a tag-keyed map and as the current tag, which is the
 * state every method shares. detachLastFragment and reset clear the current tag, so the next
 * switch hides nothing.
 */
package com.talderex.daily.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class FragmentHelper {
    public static final String TAG = FragmentHelper.class.getSimpleName();
    public static final boolean DEBUG = false;

    private Activity mContext;
    private FragmentManager mFragmentManager;
    private String mLastFragmentTag;

    private final Map<String, Fragment> mFragments = new HashMap<String, Fragment>();
    private final Map<String, Fragment.SavedState> mSavedStates =
            new HashMap<String, Fragment.SavedState>();

    public FragmentHelper(FragmentActivity activity) {
        mContext = activity;
        mFragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * Removes any fragment the manager holds under this tag, detaching it first if attached, yet
     * keeps that instance in the map. When none exists, null is stored, which reads the same as
     * absent. A later switchFragment for the tag reuses the kept instance rather than
     * instantiating a new one.
     */
    public void addFragment(String tag) {
        final Fragment f = findFragmentByTag(tag);
        if (f != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (!f.isDetached()) {
                ft.detach(f);
            }
            ft.remove(f);
            ft.commit();
        }
        mFragments.put(tag, f);
    }

    /**
     * The simple class name becomes the tag and the full name is used for instantiation. Two
     * classes with the same simple name in different packages therefore share one tag and one
     * cached fragment.
     */
    public Fragment switchFragment(int containerId, Class<?> clazz,
                                   Bundle args) {
        final String tag = clazz.getSimpleName();
        final String name = clazz.getName();
        return switchFragment(containerId, tag, name, args);
    }

    public Fragment switchFragment(int containerId, String tag, String name,
                                   Bundle args) {
        // Switching to the fragment that is already current does nothing and returns null, not the
        // fragment.
        if (mLastFragmentTag != null && mLastFragmentTag.equals(tag)) {
            return null;
        }

        Fragment f = null;

        final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        final Fragment lastFragment = mFragments.get(mLastFragmentTag);
        if (lastFragment != null) {
            fragmentTransaction.hide(lastFragment);
        }
        // Looks in the map first, then in the manager, which can still hold a fragment under this
        // tag when the map does not, such as after clearFragments.
        f = mFragments.get(tag);
        if (f == null) {
            f = mFragmentManager.findFragmentByTag(tag);
        }
        if (f != null) {
            if (f.isHidden()) {
                fragmentTransaction.show(f);
            } else if (f.isDetached()) {
                fragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                fragmentTransaction.add(containerId, f, tag);
            }
        } else {
            f = Fragment.instantiate(mContext, name, args);
            fragmentTransaction.add(containerId, f, tag);
        }
        mFragments.put(tag, f);
        mLastFragmentTag = tag;

        fragmentTransaction.commitAllowingStateLoss();
        // Runs the commit at once, so the returned fragment is already shown or added when the
        // caller uses it.
        mFragmentManager.executePendingTransactions();
        return f;
    }

    /**
     * The detached fragment stays in the map, so a later switch to its tag re-attaches the same
     * instance.
     */
    public void detachLastFragment() {
        final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        final Fragment lastFragment = mFragments.get(mLastFragmentTag);
        if (lastFragment != null) {
            fragmentTransaction.detach(lastFragment);
        }
        mLastFragmentTag = null;
        fragmentTransaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Returns the live map, so changes made by callers alter the helper's cache.
     */
    public Map<String, Fragment> getFragments() {
        return mFragments;
    }

    public Fragment getFragment(String tag) {
        return mFragments.get(tag);
    }

    public void clearFragments() {
        mFragments.clear();
    }

    public void reset() {
        clearFragments();
        mSavedStates.clear();
        mLastFragmentTag = null;
    }

    public Fragment findFragmentByTag(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }
}
