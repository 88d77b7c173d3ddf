/*
 * Carries a list of updated posts; the list reference is stored and handed back as is.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.Post;

import java.util.List;

public class PostUpdatedEvent {

    private List<Post> mPosts;

    public PostUpdatedEvent(List<Post> posts) {
        mPosts = posts;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    @Override
    public String toString() {
        // Prints the identity hash of the event instead of the posts.
        return "PostUpdatedEvent " + this.hashCode();
    }
}
