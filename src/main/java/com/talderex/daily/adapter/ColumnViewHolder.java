/*
 * Holds the icon, badge, name and description views of one column grid cell, looked up once by id
 * so ColumnsAdapter can reuse them through the cell's tag instead of searching again.
 */
package com.talderex.daily.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class ColumnViewHolder {
    public final ImageView icon;
    public final TextView badge;
    public final TextView name;
    public final TextView desc;

    public ColumnViewHolder(View view) {
        this.icon = ButterKnife.findById(view, R.id.item_icon);
        this.badge = ButterKnife.findById(view, R.id.item_meta);
        this.name = ButterKnife.findById(view, R.id.item_title);
        this.desc = ButterKnife.findById(view, R.id.item_text);
    }
}
