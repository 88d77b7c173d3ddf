package com.talderex.daily.adapter;

import android.content.Context;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;

import java.util.List;

/**
 * Search results as cards of the search-list style.
 */
public class SearchStreamAdapter extends CurrentStreamAdapter {

    public SearchStreamAdapter(Context context, List<Post> objects) {
        super(context, objects, R.layout.list_item_search_stream);
    }
}
