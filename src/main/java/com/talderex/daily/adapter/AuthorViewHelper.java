/*
 * Binds one author's avatar, name and a button, found by id in a given row view, and routes taps
 * on the avatar or the button to the author's profile screen. The constructor looks up the three
 * views once; setData fills them and wires both clicks to one shared listener, so setData can be
 * called again on the same view for another author.
 */
package com.talderex.daily.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;

public class AuthorViewHelper {

    public final ImageView icon;
    public final TextView name;
    public final TextView button;

    public AuthorViewHelper(View view) {
        this.icon = ButterKnife.findById(view, R.id.item_icon);
        this.name = ButterKnife.findById(view, R.id.item_title);
        this.button = ButterKnife.findById(view, R.id.item_button);
    }

    public void setData(final DailyAuthor author) {
        if (author == null) {
            return;
        }
        name.setText(author.name);
        ImageUtils.displayImage(author.largeAvatar, icon, ImageUtils.getAvatarOptions());
        final View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Special users get no profile screen: the tap is ignored here, and the button is
                // hidden below. The cast requires the view to live in an Activity context.
                if (!author.isSpecialUser) {
                    UIUtils.showUserProfile((Activity) v.getContext(),
                            author.id, StatUtils.FROM_AUTHOR_PROFILE);
                }
            }
        };
        icon.setOnClickListener(listener);
        button.setVisibility(author.isSpecialUser ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }

}
