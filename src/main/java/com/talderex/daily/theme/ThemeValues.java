package com.talderex.daily.theme;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.talderex.daily.R;
import com.talderex.daily.app.BaseThemedActivity;

/**
 * Holds a snapshot of colors, drawables and resource ids resolved from the style of the current
 * app theme, for code that styles views by hand. load is the only method that fills the fields. It
 * reads them by index from a TypedArray obtained for R.styleable.AppTheme and recycles the array
 * afterwards. Fields are plain public values, so a snapshot does not follow a later theme switch;
 * a fresh load is needed for that.
 */
public final class ThemeValues {

    private static final String TAG = ThemeValues.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Color fields hold packed ARGB ints from TypedArray.getColor; when the attribute is absent
     * they fall back to 0, which is fully transparent.
     */
    public int colorForeground;
    public int colorForegroundTranslucent;
    public int colorBackground;
    public int colorBackgroundHighlight;

    /**
     * ResId fields hold resource ids from getResourceId; 0 means the attribute was not set, since
     * 0 is never a valid resource id.
     */
    public int backgroundPrimaryResId;
    public int backgroundSecondaryResId;
    public int backgroundHighlightResId;

    public int textColorPrimary;
    public int textColorSecondary;
    public int textColorTertiary;

    public int textColorPrimaryInverse;
    public int textColorSecondaryInverse;
    public int textColorTertiaryInverse;

    public int textColorTitleRead;
    public int textColorTitleNotRead;
    public int textColorContentRead;
    public int textColorContentNotRead;

    public int textColorLink;
    public int textColorHighlight;


    /**
     * Drawable fields are created once during load and are null when the style leaves the
     * attribute undefined.
     */
    public Drawable listSelector;
    public Drawable listDividerPrimary;
    public Drawable listDividerSecondary;
    public Drawable actionBarBackground;
    /**
     * Holds a resource id, not a Drawable, although it sits among the drawable fields.
     */
    public int searchViewBackground;
    public int drawerItemSelectedTextColor;
    public Drawable drawerBackground;
    public Drawable drawerItemSelectedBackground;

    public int buttonFillBackgroundResId;
    public int buttonStrokeBackgroundResId;

    public int loginBoxBackgroundResId;

    public int listMarkIconResId;
    public int defaultAvatarResId;
    public int defaultPlaceHolderResId;

    public int navIconCurrentResId;
    public int navIconPastResId;
    public int navIconSubscribeResId;
    public int navIconSubscribeDotResId;
    public int navIconLikesResId;
    public int navIconColumnsResId;
    public int navIconSettingResId;
    public int navIconOfflineResId;

    public int abNavigationDrawerResId;
    public int abNavigationDrawer2ResId;
    public int abIconRefreshResId;
    public int abIconScanResId;
    public int abIconShareResId;
    public int abIconSendResId;
    public int abIconSendReverseResId;
    public int abIconLikeResId;
    public int abIconCommentResId;
    public int abIconMoreResId;

    /**
     * Both badge fields are resource ids, read with getResourceId.
     */
    public int badgeNumberBackgroundRound;
    public int badgeNumberBackgroundOval;

    /**
     * Leaves every field at 0 or null; callers normally get a filled instance from load.
     */
    public ThemeValues() {
    }

    /**
     * Reads attributes from the style whose id AppTheme currently reports, resolved through the
     * activity's theme. The values therefore follow the app-wide mode even if the activity has not
     * applied that style itself.
     */
    public static ThemeValues load(BaseThemedActivity activity) {
        int theme = activity.getApp().getAppTheme().getId();
        int[] attrs = R.styleable.AppTheme;
        final ThemeValues values = new ThemeValues();
        // The TypedArray indexes attributes by their position in the R.styleable.AppTheme array.
        // Each index below must match that order, and reordering the styleable shifts every read.
        final TypedArray a = activity.getTheme().obtainStyledAttributes(theme, attrs);
        values.colorForeground = a.getColor(0, 0);
        values.colorForegroundTranslucent = a.getColor(1, 0);
        values.colorBackground = a.getColor(2, 0);
        values.colorBackgroundHighlight = a.getColor(3, 0);

        values.backgroundPrimaryResId = a.getResourceId(5, 0);
        values.backgroundSecondaryResId = a.getResourceId(6, 0);
        values.backgroundHighlightResId = a.getResourceId(7, 0);

        values.textColorPrimary = a.getColor(8, 0);
        values.textColorSecondary = a.getColor(9, 0);
        values.textColorTertiary = a.getColor(10, 0);

        values.textColorPrimaryInverse = a.getColor(14, 0);
        values.textColorSecondaryInverse = a.getColor(15, 0);
        values.textColorTertiaryInverse = a.getColor(16, 0);

        values.textColorTitleRead = a.getColor(17, 0);
        values.textColorTitleNotRead = a.getColor(18, 0);
        values.textColorContentRead = a.getColor(19, 0);
        values.textColorContentNotRead = a.getColor(20, 0);

        values.textColorLink = a.getColor(22, 0);
        // Indices are read independently, so field order does not have to follow index order; this
        // one reads position 12 after position 22.
        values.textColorHighlight = a.getColor(12, 0);

        // getDrawable returns a new Drawable, or null if the attribute is missing.
        values.listSelector = a.getDrawable(26);
        values.listDividerPrimary = a.getDrawable(27);
        values.listDividerSecondary = a.getDrawable(28);
        values.actionBarBackground = a.getDrawable(31);
        values.searchViewBackground = a.getResourceId(47, 0);

        values.drawerItemSelectedTextColor = a.getColor(37, 0);
        values.drawerBackground = a.getDrawable(38);
        values.drawerItemSelectedBackground = a.getDrawable(40);

        values.buttonFillBackgroundResId = a.getResourceId(56, 0);
        values.buttonStrokeBackgroundResId = a.getResourceId(55, 0);

        values.loginBoxBackgroundResId = a.getResourceId(53, 0);

        values.listMarkIconResId = a.getResourceId(41, 0);
        values.defaultAvatarResId = a.getResourceId(35, 0);
        values.defaultPlaceHolderResId = a.getResourceId(36, 0);

        values.navIconCurrentResId = a.getResourceId(65, 0);
        values.navIconPastResId = a.getResourceId(66, 0);
        values.navIconSubscribeResId = a.getResourceId(67, 0);
        values.navIconSubscribeDotResId = a.getResourceId(68, 0);
        values.navIconLikesResId = a.getResourceId(69, 0);
        values.navIconColumnsResId = a.getResourceId(70, 0);
        values.navIconSettingResId = a.getResourceId(71, 0);
        values.navIconOfflineResId = a.getResourceId(72, 0);

        values.abNavigationDrawerResId = a.getResourceId(74, 0);
        values.abNavigationDrawer2ResId = a.getResourceId(75, 0);

        values.abIconRefreshResId = a.getResourceId(76, 0);
        values.abIconScanResId = a.getResourceId(77, 0);
        values.abIconShareResId = a.getResourceId(78, 0);
        values.abIconSendResId = a.getResourceId(79, 0);
        values.abIconSendReverseResId = a.getResourceId(80, 0);
        values.abIconLikeResId = a.getResourceId(81, 0);
        values.abIconCommentResId = a.getResourceId(84, 0);
        values.abIconMoreResId = a.getResourceId(85, 0);

        values.badgeNumberBackgroundRound = a.getResourceId(32, 0);
        values.badgeNumberBackgroundOval = a.getResourceId(33, 0);

        // Recycling returns the TypedArray to the platform pool, so all reads must come before it.
        // The array must not be used after this call.
        a.recycle();
        return values;
    }
}
