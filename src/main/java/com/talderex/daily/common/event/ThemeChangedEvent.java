/*
 * Carries the AppTheme.ThemeMode now in effect, in a final field set at construction.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.theme.AppTheme;

public class ThemeChangedEvent implements IEvent {

    private final AppTheme.ThemeMode mTheme;

    public ThemeChangedEvent(AppTheme.ThemeMode tm) {
        mTheme = tm;
    }

    public AppTheme.ThemeMode getTheme() {
        return mTheme;
    }

    @Override
    public String toString() {
        // The theme part comes from the ThemeMode value's own toString.
        final StringBuilder sb = new StringBuilder("ThemeChangedEvent{");
        sb.append("mTheme=").append(mTheme);
        sb.append('}');
        return sb.toString();
    }
}
