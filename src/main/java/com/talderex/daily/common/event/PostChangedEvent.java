/*
 * Carries a changed Post together with a bit set telling which parts of it changed.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.Post;

public class PostChangedEvent implements IEvent {

    /**
     * Each flag is its own bit, so they combine with OR; for example FLAG_LIKE | FLAG_COUNT is 1 |
     * 4 = 5, and a receiver tests one with (flags & FLAG_COUNT) != 0.
     */
    public static final int FLAG_LIKE = 1 << 0;
    public static final int FLAG_UNLIKE = 1 << 1;
    public static final int FLAG_COUNT = 1 << 2;
    public static final int FLAG_AUTHOR = 1 << 3;

    private Post mPost;
    private int mFlags;

    public PostChangedEvent(Post post, int flags) {
        mPost = post;
        mFlags = flags;
    }

    public Post getPost() {
        return mPost;
    }

    public int getFlags() {
        return mFlags;
    }

    @Override
    public String toString() {
        return "PostChangedEvent{" +
                "mPost=" + mPost +
                ", mFlags=" + mFlags +
                '}';
    }
}
