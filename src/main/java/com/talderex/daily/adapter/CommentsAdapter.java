/*
 * RecyclerView adapter for a post's comments with an optional block of top comments. All rows form
 * one list: when top comments exist, row 0 is the top section header, then the top comments, then
 * the all-comments header, then the regular comments; otherwise row 0 is the all-comments header
 * followed by the regular comments. getItemCount, getItemViewType and getItem all follow this
 * layout, so they must change together. Taps on a comment row, its avatar or its vote area go to
 * the OnItemActionListener with a menu id naming the part that was hit.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Comment;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder> {
    @SuppressWarnings("unused")
    private static final String TAG = CommentsAdapter.class.getSimpleName();
    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;
    private OnItemActionListener<View, Comment> mListener;

    /**
     * View types for the two section headers; comment rows use type 0.
     */
    private static final int HEADER_TOP = 1;
    private static final int HEADER_ALL = 2;

    /**
     * Number of header rows when top comments exist.
     */
    private static final int HEADER_NUM = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Compared with each comment author's id to show the mark on the post author's own comments.
     */
    private String mAuthorId;
    private int mTotal;

    private int mTextColorLink;
    private int mTextColorHighlight;

    private List<Comment> mTopComments;
    private List<Comment> mComments;

    public CommentsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mTopComments = new ArrayList<Comment>();
        mComments = new ArrayList<Comment>();
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    /**
     * Adds to the existing top list rather than replacing it; null or empty input changes nothing
     * and triggers no redraw.
     */
    public void setTopComments(List<Comment> comments) {
        if (comments != null && !comments.isEmpty()) {
            mTopComments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the comment from both lists, since the same comment can sit in each.
     */
    public void deleteComment(Comment comment) {
        mTopComments.remove(comment);
        mComments.remove(comment);
        notifyDataSetChanged();
    }

    /**
     * Puts the whole collection in front of the current comments in its own order; e.g. inserting
     * [a, b] before [c] gives [a, b, c].
     */
    public void insertComments(Collection<Comment> commentsInPositiveOrder) {
        if (commentsInPositiveOrder != null) {
            mComments.addAll(0, commentsInPositiveOrder);
            notifyDataSetChanged();
        }
    }

    public void appendComments(Collection<Comment> comments) {
        if (comments != null) {
            mComments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mComments.clear();
        mTopComments.clear();
        notifyDataSetChanged();
    }

    /**
     * Checks only the regular comments, so an adapter holding only top comments still counts as
     * empty; getFirstComment and getLastComment also read only this list.
     */
    public boolean isEmpty() {
        return mComments.size() == 0;
    }

    public Comment getFirstComment() {
        return isEmpty() ? null : mComments.get(0);
    }

    public Comment getLastComment() {
        return isEmpty() ? null : mComments.get(mComments.size() - 1);
    }

    public List<Comment> getComments() {
        return mComments;
    }

    /**
     * Looks the comment up in both lists with indexOf, so matching follows Comment's equals, and
     * copies the new vote state, content and author into each match. Returns true if either list
     * held a match; a null comment or id 0 is ignored, otherwise the adapter is redrawn whether or
     * not anything matched.
     */
    public boolean updateComment(Comment newComment) {
        boolean updated = false;
        if (newComment != null && newComment.id != 0) {
            int index = mComments.indexOf(newComment);
            if (index != -1) {
                Comment dst = mComments.get(index);
                updated = updateComment(newComment, dst);
            }
            index = mTopComments.indexOf(newComment);
            if (index != -1) {
                Comment dst = mTopComments.get(index);
                updated |= updateComment(newComment, dst);
            }
            notifyDataSetChanged();
        }
        return updated;
    }

    /**
     * Copies only when both are non-null and the ids agree, leaving dst's other fields as they
     * were.
     */
    private static boolean updateComment(Comment src, Comment dst) {
        boolean updated = false;
        if (src != null && dst != null && src.id == dst.id) {
            dst.voted = src.voted;
            dst.voteCount = src.voteCount;
            dst.content = src.content;
            dst.author = src.author;
            updated = true;
        }
        return updated;
    }

    public void setOnItemActionListener(OnItemActionListener<View, Comment> listener) {
        mListener = listener;
    }

    public void setTextColorLink(int color) {
        mTextColorLink = color;
    }

    public void setTextColorHighlight(int color) {
        mTextColorHighlight = color;
    }

    /**
     * Row position just past the top block: with 3 top comments it is 4, the all-comments header;
     * with none it is 1, the first regular comment.
     */
    public int getTopOffset() {
        return mTopComments.size() + 1;
    }

    /**
     * Shows counts above 9999 as 9999+ and zero or negative counts as empty text; e.g. 12345 gives
     * 9999+, 42 gives 42.
     */
    private String getVoteNumText(int voteNum) {
        return voteNum > 9999 ? "9999+" : (voteNum > 0 ? String.valueOf(voteNum) : "");
    }

    /**
     * Builds the quoted-comment text: the quoted author's name in the highlight color, a space,
     * then the content. A quoted comment with a non-positive id or no author shows the
     * deleted-comment message instead.
     */
    private SpannableStringBuilder createRefSpan(Comment comment) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        DailyAuthor refAuthor = comment.author;
        if (comment.id > 0 && refAuthor != null) {
            final ForegroundColorSpan colorSpanR = new ForegroundColorSpan(
                    mTextColorHighlight);
            final SpannableString ssr = new SpannableString(refAuthor.name);
            ssr.setSpan(colorSpanR, 0, ssr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanBuilder.append(ssr).append(" ");
            spanBuilder.append(comment.content);
        } else {
            spanBuilder.append(mContext.getString(
                    R.string.msg_comment_already_deleted));
        }
        return spanBuilder;
    }

    /**
     * Maps a row position to a comment by skipping header rows. With 2 top comments, positions 1
     * and 2 give top comments 0 and 1, position 3 (the all header) gives null, and position 4
     * gives regular comment 0. Without top comments, position p gives regular comment p - 1.
     * onBindViewHolder calls it only for non-header rows.
     */
    public Comment getItem(int position) {
        int topCount = mTopComments.size();
        int commentCount = mComments.size();
        if (topCount > 0) {
            if (position - 1 < topCount) {
                return mTopComments.get(position - 1);
            } else {
                if (position - topCount - 2 >= 0) {
                    return mComments.get(position - topCount - 2);
                } else {
                    return null;
                }
            }
        } else if (commentCount > 0) {
            return mComments.get(position - 1);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        final int topCount = mTopComments.size();
        final int commentCount = mComments.size();
        // With top comments both header rows are added; without them only the all-comments header,
        // with HEADER_TOP serving as the count 1.
        return topCount > 0 ? topCount + HEADER_NUM + commentCount : commentCount + HEADER_TOP;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a header keeps type 0, the comment row.
        int type = 0;
        int topCount = mTopComments.size();
        if (topCount > 0) {
            if (position == 0) {
                type = HEADER_TOP;
            } else if (position - 1 == topCount) {
                type = HEADER_ALL;
            }
        } else {
            if (position == 0) {
                type = HEADER_ALL;
            }
        }
        return type;
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        boolean isHeader = viewType == HEADER_TOP || viewType == HEADER_ALL;
        CommentsViewHolder holder;
        if (isHeader) {
            v = mInflater.inflate(R.layout.list_item_comment_section, parent, false);
            holder = new CommentsViewHolder(v);
        } else {
            v = mInflater.inflate(R.layout.list_item_comment, parent, false);
            holder = new CommentsViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(CommentsViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == HEADER_TOP) {
            // Header rows only get their fixed section title and no listeners.
            holder.title.setText("热门评论");
        } else if (viewType == HEADER_ALL) {
            holder.title.setText("全部评论");
        } else {
            final Comment comment = getItem(position);
            if (comment == null) {
                return;
            }
            final CommentsViewHolder finalHolder = holder;
            boolean isAuthor = false;
            if (comment.author != null) {
                finalHolder.title.setText(comment.author.name);
                ImageUtils.displayImage(comment.author.avatar, finalHolder.image);
                isAuthor = StringUtils.nullSafeEquals(mAuthorId, comment.author.id);
            } else {
                // Clears values left from a recycled row when the comment has no author.
                finalHolder.title.setText(null);
                finalHolder.image.setImageDrawable(null);
            }
            finalHolder.mark.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
            MiscUtils.setTextAutoLink(finalHolder.text, comment.content);

            // Row and text taps report menu_comment_item with the meta view as anchor; the
            // position is the one captured at bind time.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemAction(R.id.menu_comment_item, position, finalHolder.meta, comment);
                    }
                }
            };

            finalHolder.itemView.setOnClickListener(listener);
            finalHolder.text.setOnClickListener(listener);
            if (comment.refComment != null) {
                finalHolder.embed.setVisibility(View.VISIBLE);
                finalHolder.embed.setText(createRefSpan(comment.refComment));
            } else {
                finalHolder.embed.setVisibility(View.GONE);
                finalHolder.embed.setText(null);
                // The expandable quote is hidden and emptied for comments without a quoted
                // comment, so a recycled row shows no stale quote.
                finalHolder.embed.setOnClickListener(null);
            }
            finalHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemAction(R.id.menu_comment_avatar, position, finalHolder.image, comment);
                    }
                }
            });
            finalHolder.voteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemAction(R.id.menu_comment_vote, position, finalHolder.voteArea, comment);
                    }
                }
            });
            // Image level 1 selects the drawable's voted state, 0 the unvoted one.
            finalHolder.voteIcon.setImageLevel(comment.voted ? 1 : 0);
            finalHolder.voteNum.setText(getVoteNumText(comment.voteCount));
            final String dateStr = DateUtils.getSmartDateStr(comment.created, false);
            String meta = "" + dateStr;
            finalHolder.meta.setText(meta);
        }
    }

    static class CommentsViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ViewGroup voteArea; //点赞区域
        public ImageView voteIcon; //点赞图标
        public TextView voteNum;   //点赞数
        public TextView title;
        public TextView mark;
        public ExpandableTextView embed;
        public TextView text;
        public TextView meta;

        public CommentsViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.item_image);
            voteArea = (ViewGroup) v.findViewById(R.id.item_icon);
            voteIcon = (ImageView) v.findViewById(R.id.item_vote_icon);
            voteNum = (TextView) v.findViewById(R.id.item_vote_num);
            title = (TextView) v.findViewById(R.id.item_title);
            mark = (TextView) v.findViewById(R.id.item_mark);
            embed = (ExpandableTextView) v.findViewById(R.id.item_embed);
            text = (TextView) v.findViewById(R.id.item_text);
            meta = (TextView) v.findViewById(R.id.item_meta);
        }
    }
}
