/*
 * Covers parts of DrawerFragment inside HomeActivity: the theme entry, the dot mark on the menu
 * adapter, and the header after signing out. Theme checks read the theme that a newly built
 * SettingsActivity sets, so they see the saved preference rather than the home screen's own theme.
 * The adapter test builds two entries that differ only in useMark. The header test finds the
 * drawer among the home screen's fragments and calls its two header views in turn.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.api.model.User;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.SettingsActivity;
import com.talderex.daily.model.MenuItemInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerFragmentTest extends AppTestBase {

    /**
     * Builds a fresh SettingsActivity and returns the theme resource it set.
     */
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
        // While the theme is light, the entry's label names the dark theme.
        assertEquals(home.getString(R.string.menu_item_theme_dark), label.getText().toString());

        // Clicking the entry must both switch new screens to the dark theme and save dark mode in
        // preferences.
        home.findViewById(R.id.menu_item_theme).performClick();
        idle();
        assertEquals(R.style.AppTheme_Dark, themeOfNewScreen());
        assertTrue(app().getPreferenceController().isDarkMode());

        // Toggling through AppTheme directly goes back to the light theme for new screens.
        app().getAppTheme().toggleTheme();
        idle();
        assertEquals(R.style.AppTheme_Light, themeOfNewScreen());
    }

    @Test
    public void dotMarkShowsOnEntriesBuiltWithUseMark() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(android.R.id.list);
        List<MenuItemInfo> items = new ArrayList<>();
        // Two entries identical but for useMark, at positions 0 and 1.
        for (boolean useMark : new boolean[]{true, false}) {
            items.add(MenuItemInfo.newBuilder(home).id(R.id.menu_item_past).text("Past")
                    .icon(R.drawable.ic_default_image_light)
                    .iconSelected(R.drawable.ic_default_image_light).useMark(useMark).build());
        }
        DrawerFragment.MenuItemListAdapter adapter = new DrawerFragment.MenuItemListAdapter(home, items);
        // With dots on, only the useMark entry gets a layered icon; with dots off, it loses the
        // layer again.
        adapter.showDotMark(true);
        assertTrue(icon(adapter, 0, list) instanceof LayerDrawable);
        assertFalse(icon(adapter, 1, list) instanceof LayerDrawable);
        adapter.showDotMark(false);
        assertFalse(icon(adapter, 0, list) instanceof LayerDrawable);
    }

    @Test
    public void afterASignedInUserTheHeaderAsksToLogInAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerFragment drawer = null;
        // The loop keeps the last DrawerFragment among the attached fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DrawerFragment) {
                drawer = (DrawerFragment) f;
            }
        }
        User user = new User();
        user.id = "1001";
        user.name = "Reader";
        // A signed-in user is shown first, then the signed-out state, which must replace the name
        // with the login prompt.
        drawer.showLoginView(user);
        drawer.showNotLoginView();
        TextView header = home.findViewById(R.id.item_box).findViewById(R.id.item_text);
        assertEquals(home.getString(R.string.login), header.getText().toString());
    }

    /**
     * getView is given no recycled row, so each call inflates a new one and reads the adapter's
     * current dot setting.
     */
    private static Drawable icon(DrawerFragment.MenuItemListAdapter adapter, int position, ListView list) {
        return ((ImageView) adapter.getView(position, null, list).findViewById(R.id.icon)).getDrawable();
    }
}
