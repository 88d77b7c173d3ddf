/*
 * Cursor over a data source's posts: reports and moves a current position, reads posts around it,
 * and asks the source for more near the end.
 */
package com.talderex.daily.controller.page;

import com.talderex.daily.api.model.Post;

import java.util.Collection;

public interface IPageController {

    boolean isEmpty();

    int size();

    int position();

    boolean hasPrevious();

    boolean hasNext();

    void goPrev();

    void goNext();

    Post getCurrent();

    Post getPrevious();

    Post getNext();

    Post getPostAt(int pos);

    void addPosts(Collection<Post> posts);

    void setDataSource(IPageDataSource dataSource);

    void setDataSourceCallback(IPageDataSourceCallback callback);

    void checkMore();

    void setPosition(int position);

    void close();

}
