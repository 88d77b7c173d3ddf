/*
 * Declares three callbacks, each receiving a fragment of type T, around a fragment's creation and
 * destruction.
 */
package com.talderex.daily.model;

import android.app.Fragment;

public interface FragmentCallbacks<T extends Fragment> {
    public void onFragmentCreate(T fragment);

    public void onFragmentCreated(T fragment);

    public void onFragmentDestroy(T fragment);
}
