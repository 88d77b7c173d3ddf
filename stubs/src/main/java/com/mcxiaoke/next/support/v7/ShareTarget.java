// Stand-in for Android-Next extras ShareTarget (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.support.v7;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * An app-defined entry of AdvancedShareActionProvider's menu: its own title, icon and click
 * handler.
 */
public class ShareTarget {
    public final CharSequence title;
    public final Drawable icon;
    public final MenuItem.OnMenuItemClickListener listener;

    public ShareTarget(CharSequence title, Drawable icon,
                       MenuItem.OnMenuItemClickListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }
}
