/*
 * Lists authors under sticky headers in two sections: the first mBoundary positions get header id
 * 0 and the featured title, and every later position gets id 1 and the verified title.
 * addFeaturedData sets the boundary to the size of the list it adds, counting from position 0, so
 * the split matches only when those authors are the first items in the adapter. Each row shows the
 * name, editor notes and avatar; tapping the avatar opens the author's profile. A badge shows how
 * many posts an author has beyond the count stored in DataHolder's subscribe-state map.
 */
package com.talderex.daily.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SelectedAuthorsStickyListAdapter extends BaseAuthorsAdapter
        implements StickyListHeadersAdapter, SectionIndexer {

    public static final String TAG = SelectedAuthorsStickyListAdapter.class.getSimpleName();

    private static final int INVALID_DELTA = -1;
    /**
     * Author id mapped to a stored post count, fetched once from DataHolder at construction.
     */
    private Map<String, Integer> mStates;

    private int mBoundary;

    public SelectedAuthorsStickyListAdapter(Context context) {
        super(context);

        initialize();
    }

    private void initialize() {
        mStates = DataHolder.getInstance().getSubscribeStates();
    }

    public void addFeaturedData(List<DailyAuthor> data) {
        if (data != null) {
            // Sets the boundary to this batch's size, not to the running total: adding 4 authors
            // to an adapter that already holds 10 sets it to 4.
            mBoundary = data.size();
            super.addAll(data);
        }
    }

    public int getBoundary() {
        return mBoundary;
    }

    /**
     * Example: a postCount of 12 against a stored count of 9 gives 3. Without a map or an entry
     * for the author, the result is -1.
     */
    private int getTotalDelta(DailyAuthor author) {
        int delta = INVALID_DELTA;
        if (mStates != null) {
            Integer count = mStates.get(author.id);
            if (count != null) {
                delta = author.postCount - count;
            }
        }
        return delta;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_item_selected_authors, null);
            holder.avatar = ButterKnife.findById(convertView, R.id.item_image);
            holder.name = ButterKnife.findById(convertView, R.id.item_title);
            holder.text = ButterKnife.findById(convertView, R.id.item_text);
            holder.badge = ButterKnife.findById(convertView, R.id.item_icon);
            holder.meta = ButterKnife.findById(convertView, R.id.item_meta);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DailyAuthor author = getItem(position);
        if (author != null) {
            holder.name.setText(author.name);

            // A null note becomes an empty string so a recycled row does not keep the previous
            // author's text.
            holder.text.setText(author.editorNotes == null ? "" : author.editorNotes);

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Casts the adapter's context to Activity, so the adapter must be built with
                    // an Activity for this click to work.
                    UIUtils.showUserProfile((Activity) getContext(), author.id, StatUtils.FROM_AUTHOR_ALL);
                }
            };
            holder.avatar.setOnClickListener(listener);
            ImageUtils.displayImage(author.largeAvatar, holder.avatar, ImageUtils
                    .getAvatarOptions());

            int delta = getTotalDelta(author);
            // Zero, negative values and the -1 fallback all hide the badge; this has to run on
            // every bind because rows are recycled.
            if (delta > 0) {
                holder.badge.setText(delta + "篇");
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class HeaderViewHolder {
        TextView textView;

        public HeaderViewHolder(View view) {
            textView = ButterKnife.findById(view, android.R.id.text1);
        }
    }

    static class ViewHolder {
        TextView name;
        TextView text;
        TextView meta;
        CircleImageView avatar;
        TextView badge;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lt_selected_authors_sticky_header, parent,
                    false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Header id 1 gets the verified title and id 0 the featured title.
        final int resId =
                getHeaderId(position) > 0 ? R.string.verified_authors : R.string.featured_authors;
        holder.textView.setText(resId);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // With a boundary of 5, positions 0 to 4 get id 0 and position 5 onward gets id 1.
        return position < mBoundary ? 0 : 1;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
