/*
 * Fills a list of author search results, one row per DailyAuthor showing the name and the large
 * avatar. getView reuses recycled rows through a holder kept in the view tag and binds nothing
 * when the item at a position is null.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.util.ImageUtils;

import java.util.List;

public class SearchAuthorsAdapter extends BaseAuthorsAdapter {

    private static final String TAG = SearchAuthorsAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;

    public SearchAuthorsAdapter(Context context) {
        super(context);
        setUp(context);
    }

    public SearchAuthorsAdapter(Context context, DailyAuthor[] objects) {
        super(context, objects);
        setUp(context);
    }

    public SearchAuthorsAdapter(Context context, List<DailyAuthor> objects) {
        super(context, objects);
        setUp(context);
    }

    private void setUp(Context context) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the list supplies the row's layout params when it
            // attaches the row.
            convertView = mInflater.inflate(R.layout.list_item_search_author, null);
            holder = new ViewHolder(convertView);
            // The holder rides in the tag, so recycled rows skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DailyAuthor author = getItem(position);
        // For a null item the row is left as it was, including any content from its previous use.
        if (author != null) {
            holder.mName.setText(author.name);

            // The avatar loads asynchronously with the shared avatar display options from
            // ImageUtils.
            ImageUtils.displayImage(author.largeAvatar, holder.mAvatar, ImageUtils
                    .getAvatarOptions());
        }

        return convertView;
    }

    /**
     * Looks up both views once per inflated row.
     */
    static class ViewHolder {
        public ImageView mAvatar;
        public TextView mName;

        public ViewHolder(View root) {
            mAvatar = ButterKnife.findById(root, R.id.item_image);
            mName = ButterKnife.findById(root, R.id.item_text);
        }
    }
}
