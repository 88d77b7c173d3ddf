package com.talderex.daily.adapter;

import android.content.Context;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;

import java.util.List;

/**
 * An author's posts as cards of the profile-list style.
 */
public class AuthorStreamAdapter extends CurrentStreamAdapter {

    public AuthorStreamAdapter(Context context, List<Post> objects) {
        super(context, objects, R.layout.list_item_author_stream);
    }
}
