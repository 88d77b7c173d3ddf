/*
 * Casts the host activity to BaseThemedActivity to reach its theme values, so the cast fails when
 * the fragment sits in any other activity.
 */
package com.talderex.daily.fragment;

import com.talderex.daily.app.BaseThemedActivity;
import com.talderex.daily.theme.ThemeValues;

public abstract class BaseThemedFragment extends AbstractBaseFragment {

    public BaseThemedActivity getThemedActivity() {
        return (BaseThemedActivity) getActivity();
    }

    public ThemeValues getThemeValues() {
        return getThemedActivity().getThemeValues();
    }
}
