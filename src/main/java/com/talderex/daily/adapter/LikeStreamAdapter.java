package com.talderex.daily.adapter;

import android.content.Context;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;

import java.util.List;

/**
 * The liked posts as cards of the like-list style.
 */
public class LikeStreamAdapter extends CurrentStreamAdapter {

    public LikeStreamAdapter(Context context, List<Post> objects) {
        super(context, objects, R.layout.list_item_like_stream);
    }
}
