/*
 * Lists authors, each row showing the name, the title of the last post (or the author's resume
 * when there is none), the relative time of the last post, the avatar, and a badge with the number
 * of posts beyond a stored count. The stored counts come from DataHolder's subscribe-state map,
 * which init fetches once per adapter. getView reuses recycled rows through a holder kept in the
 * view tag.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class SubscribedAuthorsAdapter extends BaseAuthorsAdapter {

    private static final int INVALID_DELTA = -1;

    /**
     * Author id mapped to the post count recorded in DataHolder; looked up for each row bound.
     */
    private Map<String, Integer> mStates;

    public SubscribedAuthorsAdapter(Context context) {
        super(context);
        init(context);
    }

    public SubscribedAuthorsAdapter(Context context, List<DailyAuthor> objects) {
        super(context, objects);
        init(context);
    }

    private void init(Context context) {
        mStates = DataHolder.getInstance().getSubscribeStates();
    }

    /**
     * Example: a postCount of 20 against a stored 20 gives 0, so no badge is shown; an author
     * missing from the map gives -1.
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

            convertView = mInflater.inflate(R.layout.list_item_subscribed_authors, null);
            holder.itemImage = (CircleImageView) convertView.findViewById(R.id.item_image);
            holder.itemIcon = (TextView) convertView.findViewById(R.id.item_icon);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
            holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
            holder.itemMeta = (TextView) convertView.findViewById(R.id.item_meta);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DailyAuthor author = getItem(position);
        if (author != null) {
            holder.itemTitle.setText(author.name);

            // Falls back to the resume when the author has no last post.
            holder.itemText.setText(author.lastPost == null ? author.resume : author.lastPost.title);
            holder.itemMeta.setText(DateUtils.getSmartDateStr(author.lastPostTime, true));

            ImageUtils.displayImage(author.largeAvatar, holder.itemImage, ImageUtils
                    .getAvatarOptions());

            int delta = getTotalDelta(author);
            if (delta > 0) {
                // The badge text is the delta followed by a suffix.
                holder.itemIcon.setText(delta + "篇");
                holder.itemIcon.setVisibility(View.VISIBLE);
            } else {
                // Hiding the badge on every non-positive delta matters because recycled rows may
                // still show an earlier author's badge.
                holder.itemIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView itemTitle;
        TextView itemText;
        TextView itemMeta;
        TextView itemIcon;
        CircleImageView itemImage;
    }

}
