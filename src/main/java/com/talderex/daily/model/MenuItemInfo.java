/*
 * Describes one menu entry: id, label, icons, selection and highlight flags, a type code, and free
 * slots for an object and extras. An entry is made either directly from an id and text or through
 * the nested Builder, which needs a Context only to load icons from resource ids. build() copies
 * the builder's fields into a new instance. After that, id and text are final, but every other
 * field stays public and mutable.
 */
package com.talderex.daily.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class MenuItemInfo {
    public final int id;
    public final String text;
    public Drawable icon;
    public Drawable iconSelected;
    public boolean selected;
    public boolean highlight;
    public boolean useMark;
    public int type;
    public Object object;
    public Bundle extras;

    /**
     * The other fields keep their defaults: no icons, all flags false, type 0.
     */
    public MenuItemInfo(int id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * Copies every builder field but leaves object and extras null, because the builder has no
     * setters for them; assign them on the result.
     */
    public MenuItemInfo(Builder builder) {
        id = builder.id;
        type = builder.type;
        text = builder.text;
        icon = builder.icon;
        iconSelected = builder.iconSelected;
        selected = builder.selected;
        highlight = builder.highlight;
        useMark = builder.useMark;
    }

    @Override
    public String toString() {
        // The label reads MenuItemResource and omits iconSelected, useMark, object and extras.
        return "MenuItemResource [id=" + id + ", type=" + type + ", text=" + text
                + ", icon=" + icon + ", selected=" + selected
                + ", highlight=" + highlight + "]";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private int id;
        private int type;
        private String text;
        private Drawable icon;
        private Drawable iconSelected;
        private boolean selected;
        private boolean highlight;
        private boolean useMark;

        public Builder(Context context) {
            this.context = context;
        }

        public MenuItemInfo build() {
            return new MenuItemInfo(this);
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder icon(int resId) {
            // Loads the drawable at once through the builder's Context; an id missing from the
            // resources makes Resources throw.
            this.icon = context.getResources().getDrawable(resId);
            return this;
        }

        public Builder iconSelected(int resId) {
            this.iconSelected = context.getResources().getDrawable(resId);
            return this;
        }

        /**
         * The Drawable overloads skip resource loading; whichever icon call comes last sets the
         * field.
         */
        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder iconSelected(Drawable iconSelected) {
            this.iconSelected = iconSelected;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder highlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder useMark(boolean useMark) {
            this.useMark = useMark;
            return this;
        }
    }
}
