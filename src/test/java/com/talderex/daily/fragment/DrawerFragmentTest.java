package com.talderex.daily.fragment;

import android.app.Activity;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerFragmentTest extends AppTestBase {

    private static int themeOfNewScreen() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return shadowOf(settings).callGetThemeResId();
    }

    @Test
    public void themeEntryTogglesTheThemeOfNewScreens() {
        assertEquals(R.style.AppTheme_Light, themeOfNewScreen());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        TextView label = (TextView) home.findViewById(R.id.menu_item_theme_text);
        assertEquals(home.getString(R.string.menu_item_theme_dark), label.getText().toString());

        home.findViewById(R.id.menu_item_theme).performClick();
        idle();
        assertEquals(R.style.AppTheme_Dark, themeOfNewScreen());
        assertTrue(app().getPreferenceController().isDarkMode());

        app().getAppTheme().toggleTheme();
        idle();
        assertEquals(R.style.AppTheme_Light, themeOfNewScreen());
    }
}
