/*
 * Wraps a list of posts, held by the reference given and not copied. toString prints a label with
 * the inherited hashCode rather than the posts.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.Post;

import java.util.List;

public class PostStateEvent {

    private List<Post> mPosts;

    public PostStateEvent(List<Post> posts) {
        mPosts = posts;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PostStateEvent ");
        sb.append(hashCode());
        return sb.toString();
    }
}
