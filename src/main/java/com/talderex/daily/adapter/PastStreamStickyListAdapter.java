/*
 * Shows posts grouped by day in a RecyclerView with sticky day headers. Each addData call appends
 * one Stream's posts and records that day's post count and parsed date in two parallel lists; the
 * generic addAll overloads throw, so every post arrives together with its section. getHeaderId
 * maps a position to its day's index by summing section sizes and caches the answer, and
 * onBindHeaderViewHolder uses that index to pick the date for the header text. clear empties the
 * cache, both lists and the items together so they stay aligned.
 */
package com.talderex.daily.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.util.DateUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jodd.datetime.JDateTime;

public class PastStreamStickyListAdapter extends BaseStreamAdapter<StreamHolder>
        implements StickyRecyclerHeadersAdapter<PastStreamStickyListAdapter.HeaderViewHolder>,
        SectionIndexer {

    public static final String TAG = PastStreamStickyListAdapter.class.getSimpleName();

    /**
     * Maps an adapter position to its section index. It is filled lazily and emptied only by
     * clear, so cached answers stay correct only while new days are appended after existing ones.
     */
    private Map<Integer, Integer> mHeaderIdCache;

    /**
     * Post count of each day, in the order the days were added.
     */
    private List<Integer> mHeaderSections;

    /**
     * Parsed date of each day, at the same index as its count in mHeaderSections.
     */
    private List<JDateTime> mHeaderTitles;

    public PastStreamStickyListAdapter(Context context) {
        super(context);
        initialize();
    }

    @SuppressLint("UseSparseArrays")
    private void initialize() {
        mHeaderIdCache = new HashMap<Integer, Integer>(15);
        mHeaderSections = new ArrayList<Integer>(15);
        mHeaderTitles = new ArrayList<JDateTime>(15);
    }

    public void addData(Stream data) {
        // A null or empty stream adds no section, so no zero-size section is ever recorded.
        if (data == null || data.posts == null || data.posts.isEmpty()) {
            return;
        }

        List<Post> posts = data.posts;
        int size = posts.size();
        mHeaderSections.add(size);
        // Parsed with Jodd's pattern for a four-digit year, month and day separated by hyphens;
        // the US locale governs any names produced when the date is formatted.
        JDateTime jd = new JDateTime(data.date, "YYYY-MM-DD");
        jd.setLocale(Locale.US);
        mHeaderTitles.add(jd);
        // Calls the superclass addAll directly, bypassing the overrides below that throw.
        super.addAll(posts);
    }

    @Override
    public void addAll(Collection<? extends Post> collection) {
        // Adding posts without a section would leave positions that no recorded section covers, so
        // every overload refuses.
        throw new UnsupportedOperationException("please use addData() method");
    }

    @Override
    public void addAll(Post... items) {
        throw new UnsupportedOperationException("please use addData() method");
    }

    @Override
    public void addAll(int index, Collection<? extends Post> collection) {
        throw new UnsupportedOperationException("please use addData() method");
    }

    @Override
    public void addAll(int index, Post... items) {
        throw new UnsupportedOperationException("please use addData() method");
    }

    @Override
    public void clear() {
        mHeaderIdCache.clear();
        mHeaderSections.clear();
        mHeaderTitles.clear();
        super.clear();
    }

    @Override
    protected StreamHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        return new StreamHolder(mInflater.inflate(R.layout.list_item_past_stream, parent, false));
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindContentItemViewHolder(viewHolder, position);
        StreamHolder holder = (StreamHolder) viewHolder;
        final Post post = getItem(position);
        holder.view.setPost(post);
        final boolean read = isRead(post.id);
        holder.view.showReadMark(read);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int pos) {
        long headerId = getHeaderId(pos);
        // The header id doubles as the index into mHeaderTitles.
        JDateTime jd = mHeaderTitles.get((int) headerId);
        if (jd != null) {
            holder.textView.setText(DateUtils.getPastHeaderDateSpan(jd));
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(mInflater.inflate(R.layout.lt_past_stream_sticky_header,
                parent, false));
    }

    @Override
    public long getHeaderId(int position) {
        Integer id = mHeaderIdCache.get(position);
        if (id == null) {
            id = calculateHeaderId(position);
            mHeaderIdCache.put(position, id);
        }
        return id;
    }

    // header id is the index of the section (day) containing the position
    private int calculateHeaderId(int position) {
        // Worked example with sections [3, 5]: position 2 stops at the first running total 3 and
        // gets 0; position 4 passes 3 (id 1) and stops at 8, giving 1; position 8 or beyond
        // finishes the loop with id 2, one past the last section.
        int id = 0;
        int headerPos = 0;
        int size = mHeaderSections.size();
        for (int i = 0; i < size; i++) {
            final int headerSize = mHeaderSections.get(i);
            headerPos += headerSize;
            if (position < headerPos) {
                break;
            }
            id = i + 1;
        }
        return id;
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

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HeaderViewHolder(View view) {
            super(view);
            // The header layout's text view uses the platform id android.R.id.text1.
            textView = ButterKnife.findById(view, android.R.id.text1);
        }
    }
}
