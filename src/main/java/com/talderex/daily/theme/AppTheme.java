/*
 * Tracks the app's current theme as a name, either light or dark, and maps it to a style resource,
 * themed drawable ids and theme-suffixed asset URLs. The constructor builds an unmodifiable
 * name-to-mode map and then applies the saved dark-mode preference through switchTheme.
 * switchTheme is the single place the name changes: it stores the name, writes the dark-mode flag
 * back to preferences and posts a ThemeChangedEvent on the default bus. Every getter derives its
 * answer from mName, so they all follow the last successful switch.
 */
package com.talderex.daily.theme;

import android.app.Activity;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.common.event.ThemeChangedEvent;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.model.IApplication;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppTheme implements IApplication {

    private static final String TAG = AppTheme.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String DEFAULT_WEB_IMAGE_FORMAT = "file:///android_res/drawable/ic_default_web_image_%1$s.png";
    private static final String CSS_URL_FORMAT = "file:///android_asset/css/app.%1$s.css";
    private static final String AUTHOR_AVATAR_URL_FORMAT = "file:///android_res/drawable/ic_default_avatar_%1$s.png";
    private static final String TEMPLATE_URL_FORMAT = "file:///android_asset/post.%1$s.html";

    public static final String IMG_AUTHOR_MARK = "file:///android_asset/img/ic_author_mark.png";

    private MainApp mApp;
    private Map<String, ThemeMode> mMap;
    private String mName;

    public AppTheme(MainApp app) {
        mApp = app;
        initThemes();
    }

    /**
     * The map must be assigned before loadTheme runs, because switchTheme posts an event built
     * from getTheme, which reads mMap.
     */
    private void initThemes() {
        ThemeMode light = new ThemeMode(ThemeMode.LIGHT, R.style.AppTheme_Light);
        ThemeMode dark = new ThemeMode(ThemeMode.DARK, R.style.AppTheme_Dark);

        Map<String, ThemeMode> map = new HashMap<String, ThemeMode>(5);
        map.put(light.name, light);
        map.put(dark.name, dark);
        mMap = Collections.unmodifiableMap(map);

        loadTheme();
    }

    private void notifyThemeChanged() {
        ThemeChangedEvent event = new ThemeChangedEvent(getTheme());
        Bus.getDefault().post(event);
    }

    private void loadTheme() {
        PreferenceController pc = getApp().getPreferenceController();
        final boolean darkMode = pc.isDarkMode();
        switchTheme(darkMode ? ThemeMode.DARK : ThemeMode.LIGHT);
    }

    private void saveTheme() {
        PreferenceController pc = getApp().getPreferenceController();
        pc.saveDarkMode(isDarkMode());
    }

    @Override
    public MainApp getApp() {
        return mApp;
    }

    /**
     * Any name other than LIGHT, including a null name, switches to DARK; the return value is the
     * one switchTheme gives.
     */
    public boolean toggleTheme() {
        return ThemeMode.LIGHT.equals(mName) ? switchTheme(ThemeMode.DARK)
                : switchTheme(ThemeMode.LIGHT);
    }

    /**
     * Precondition: name should be LIGHT or DARK, the only keys in mMap; for any other name
     * getTheme returns null and getId would dereference it. Returns true only when the name
     * actually changed.
     */
    public boolean switchTheme(String name) {
        // A repeated switch to the current name returns early, so no preference write and no event
        // happen for a no-op.
        if (StringUtils.nullSafeEquals(mName, name)) {
            return false;
        }
        mName = name;
        // Saving comes before the event, so a listener that reads the dark-mode preference while
        // handling ThemeChangedEvent already sees the new value.
        saveTheme();
        notifyThemeChanged();
        return true;
    }

    /**
     * May return null while mName is unset or names a mode that is not in the map.
     */
    public ThemeMode getTheme() {
        return mMap.get(mName);
    }

    public String getName() {
        return mName;
    }

    public boolean isDarkMode() {
        return ThemeMode.DARK.equals(mName);
    }

    public int getId() {
        return getTheme().id;
    }

    public void applyTheme(final Activity activity) {
        activity.setTheme(getId());
    }

    /**
     * These resource getters decide only through isDarkMode, so any name other than DARK counts as
     * light here.
     */
    public int getDefaultDividerResId() {
        return isDarkMode() ? R.drawable.list_divider_primary_dark
                : R.drawable.list_divider_primary_light;
    }

    public int getDefaultAvatarResId() {
        return isDarkMode() ? R.drawable.ic_default_avatar_dark
                : R.drawable.ic_default_avatar_light;
    }

    public int getDefaultImageResId() {
        return isDarkMode() ? R.drawable.ic_default_image_dark
                : R.drawable.ic_default_image_light;
    }

    public int getDefaultImageSquareResId() {
        return isDarkMode() ? R.drawable.ic_default_image_square_dark
                : R.drawable.ic_default_image_square_light;
    }

    public int getDefaultColumnIconId() {
        return isDarkMode() ? R.drawable.ic_column_default_light :
                R.drawable.ic_column_default_light;
    }

    public int getDefaultPromotionImageResId() {
        return isDarkMode() ? R.drawable.place_holder_promotion_dark
                : R.drawable.place_holder_promotion_light;
    }

    public String getWebImageDefault(final String theme) {
        return String.format(DEFAULT_WEB_IMAGE_FORMAT, theme);
    }

    private String getWebTemplateUrl(final String theme) {
        return String.format(TEMPLATE_URL_FORMAT, theme);
    }

    public String getDefaultCSSUrl(final String theme) {
        return String.format(CSS_URL_FORMAT, theme);
    }

    public String getAuthorAvatarUrl(final String theme) {
        return String.format(AUTHOR_AVATAR_URL_FORMAT, theme);
    }

    /**
     * Immutable pair of a theme name and the style resource id that applyTheme passes to
     * Activity.setTheme.
     */
    public static class ThemeMode {
        public static final String LIGHT = "light";
        public static final String DARK = "dark";

        public final String name;
        public final int id;

        public ThemeMode(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ThemeMode{");
            sb.append("name='").append(name).append('\'');
            sb.append(", id=").append(id);
            sb.append('}');
            return sb.toString();
        }
    }

}
