/*
 * Paged post list that fetches further pages on request and reports size changes to one callback.
 */
package com.talderex.daily.controller.page;

import com.talderex.daily.api.model.Post;

import java.util.Collection;
import java.util.List;

public interface IPageDataSource {


    List<Post> getPosts();

    void addPosts(Collection<Post> posts);

    boolean hasMore();

    int size();

    void setCallback(IPageDataSourceCallback callback);

    void loadMore();

    void clear();

    void close();

}
