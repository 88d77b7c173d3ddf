/*
 * Carries the unliked post, which subscribers read back through getPost.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.Post;

public class PostUnlikeEvent implements IEvent {

    private Post mPost;

    public PostUnlikeEvent(Post post) {
        mPost = post;
    }

    public Post getPost() {
        return mPost;
    }
}
