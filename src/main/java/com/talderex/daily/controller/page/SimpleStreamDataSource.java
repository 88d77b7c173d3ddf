/*
 * Plain source with no fetching: hasMore stays false and posts arrive only through addPosts.
 */
package com.talderex.daily.controller.page;

import com.talderex.daily.MainApp;

public class SimpleStreamDataSource extends BasePageDataSource {
    public SimpleStreamDataSource(MainApp app) {
        super(app);
    }
}
