/*
 * Copies like and comment data from a newer Post onto the entry in a list with the same id, and
 * tests whether a Stream holds any posts. findAndUpdatePost finds the first matching entry, then
 * hands the copy to updatePostFields.
 */
package com.talderex.daily.util;

import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;

import java.util.List;

public class PostUtils {


    public static boolean findAndUpdatePost(List<Post> postList, Post post) {
        boolean updated = false;

        if (postList != null && post != null) {
            Post postInList = findPost(postList, post.id);
            if (postInList != null) {
                // The boolean this returns is dropped, so findAndUpdatePost reports true for any
                // match, even when no field differed.
                updatePostFields(post, postInList);
                updated = true;
            }

        }

        return updated;
    }


    public static boolean updatePostFields(Post post, Post postToUpdate) {
        boolean updated = false;

        // Copies only commentsCount, likeCount and the liked flag, and returns true only if at
        // least one of them differed.
        if (post != null && postToUpdate != null && post.id == postToUpdate.id) {
            if (postToUpdate.commentsCount != post.commentsCount) {
                postToUpdate.commentsCount = post.commentsCount;
                updated = true;
            }
            if (postToUpdate.likeCount != post.likeCount) {
                postToUpdate.likeCount = post.likeCount;
                updated = true;
            }
            if (postToUpdate.isLiked != post.isLiked) {
                postToUpdate.setLiked(post.isLiked());
                updated = true;
            }
        }

        return updated;
    }

    /**
     * Linear scan that returns the first post with this id, or null when none matches.
     */
    private static Post findPost(List<Post> postList, int id) {
        Post result = null;

        for (Post post : postList) {
            if (post.id == id) {
                result = post;
                break;
            }
        }

        return result;

    }


    public static boolean checkStream(Stream stream) {
        // False for a null stream, a null posts list or an empty one.
        return (stream != null && stream.posts != null && stream.posts.size() > 0);
    }




}
