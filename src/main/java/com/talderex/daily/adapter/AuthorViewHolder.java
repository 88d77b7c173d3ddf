/*
 * Holds the icon, title and button views found by id in an author header layout, so callers can
 * set them without looking each one up again.
 */
package com.talderex.daily.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class AuthorViewHolder {

	public final ImageView icon;
	public final TextView name;
	public final TextView button;

	public AuthorViewHolder(View v) {
		icon = ButterKnife.findById(v, R.id.item_icon);
		name = ButterKnife.findById(v, R.id.item_title);
		button = ButterKnife.findById(v, R.id.item_button);
	}


}
