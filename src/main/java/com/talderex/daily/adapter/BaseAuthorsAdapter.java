/*
 * Base for adapters over DailyAuthor lists that adds updateAuthor, which merges a changed author
 * into the held items and then redraws the list.
 */
package com.talderex.daily.adapter;

import android.content.Context;

import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.util.DataUtils;

import java.util.List;

public abstract class BaseAuthorsAdapter extends BaseArrayAdapter<DailyAuthor> {
    @SuppressWarnings("unused")
    private static final String TAG = BaseAuthorsAdapter.class.getSimpleName();
    public static final boolean DEBUG = false;

    public BaseAuthorsAdapter(Context context) {
        super(context);
        setUp(context);
    }

    public BaseAuthorsAdapter(Context context, DailyAuthor[] objects) {
        super(context, objects);
        setUp(context);
    }

    public BaseAuthorsAdapter(Context context, List<DailyAuthor> objects) {
        super(context, objects);
        setUp(context);
    }

    private void setUp(Context context) {
    }

    /**
     * Works on the full item list from getAllItems, and calls notifyDataSetChanged afterwards in
     * every case.
     */
    public void updateAuthor(final DailyAuthor author) {
        DataUtils.updateAuthor(getAllItems(), author, true);
        notifyDataSetChanged();
    }

}
