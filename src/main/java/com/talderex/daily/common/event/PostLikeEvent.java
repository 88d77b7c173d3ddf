/*
 * Carries the liked post, which subscribers read back through getPost.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.Post;

public class PostLikeEvent implements IEvent {

    private Post mPost;

    public PostLikeEvent(Post post) {
        mPost = post;
    }

    public Post getPost() {
        return mPost;
    }
}
