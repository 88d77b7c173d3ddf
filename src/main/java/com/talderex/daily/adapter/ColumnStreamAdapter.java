package com.talderex.daily.adapter;

import android.content.Context;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;

import java.util.List;

/**
 * A column's posts as cards of the column-list style.
 */
public class ColumnStreamAdapter extends CurrentStreamAdapter {

    public ColumnStreamAdapter(Context context, List<Post> objects) {
        super(context, objects, R.layout.list_item_column_stream);
    }
}
