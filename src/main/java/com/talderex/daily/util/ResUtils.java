/*
 * Builds two-layer drawables that draw a small red dot resource over a given drawable. The two
 * methods differ only in inset size: 16dp for getDrawDotDrawable and 8dp for getBarDotDrawable.
 */
package com.talderex.daily.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.talderex.daily.R;

public final class ResUtils {

    public static Drawable getDrawDotDrawable(Context context, Drawable drawable) {
        final Resources res = context.getResources();
        Drawable dotDrawable = res.getDrawable(R.drawable.ic_mini_red_dot);
        Drawable[] dr = new Drawable[] {
                drawable, dotDrawable
        };
        LayerDrawable ld = new LayerDrawable(dr);
        int inset1 = res.getDimensionPixelOffset(R.dimen.margin_16dp);
        int inset2 = res.getDimensionPixelOffset(R.dimen.margin_16dp);
        // Layer 1 is the dot; insetting its left and bottom pushes it into the top-right area of
        // the bounds. For example, with 96x96 px bounds and 16dp equal to 32 px, the dot fills x
        // 32 to 96 and y 0 to 64.
        ld.setLayerInset(1, inset1, 0, 0, inset2);
        return ld;
    }

    public static Drawable getBarDotDrawable(Context context, Drawable drawable) {
        final Resources res = context.getResources();
        Drawable dotDrawable = res.getDrawable(R.drawable.ic_mini_red_dot);
        Drawable[] dr = new Drawable[] {
                drawable, dotDrawable
        };
        LayerDrawable ld = new LayerDrawable(dr);
        int inset1 = res.getDimensionPixelOffset(R.dimen.margin_8dp);
        int inset2 = res.getDimensionPixelOffset(R.dimen.margin_8dp);
        // The same top-right placement, with 8dp insets, so the dot covers a larger share of the
        // bounds than in getDrawDotDrawable.
        ld.setLayerInset(1, inset1, 0, 0, inset2);
        return ld;
    }
}
