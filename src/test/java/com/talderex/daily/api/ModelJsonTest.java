package com.talderex.daily.api;

import com.talderex.api.model.OAuthToken;
import com.talderex.api.model.User;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.api.model.Authors;
import com.talderex.daily.api.model.ColumnList;
import com.talderex.daily.api.model.Comment;
import com.talderex.daily.api.model.CommentList;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.api.model.NotificationInfo;
import com.talderex.daily.api.model.NotificationList;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.api.model.VersionInfo;
import com.talderex.daily.controller.DataController;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The JSON of each model the API returns, read back through DataController as the app reads it,
 * from the server stand-in started with stubs/server/data/sample.json.
 */
public class ModelJsonTest extends AppTestBase {

    @Test
    public void modelsReadTheServersReplies() throws Exception {
        DataController dc = app().getDataController();

        // server.today() is both the date asked for and the date expected back, so the test holds
        // on any day.
        Stream stream = dc.getStream(server.today());
        assertEquals(server.today(), stream.date);
        assertEquals(3, stream.total);
        Post first = stream.posts.get(0);
        assertEquals(301, first.id);
        assertEquals("A morning on the old canal path", first.title);
        assertEquals(10002, first.displayStyle);
        assertTrue(first.isEditorChoice);
        assertNotNull(first.getPublishDate());
        assertEquals("Mira Holt", first.author.name);
        assertEquals(2, first.column.id);
        assertEquals("Walking", first.column.name);
        assertEquals("https://moment.talderex.com/img/p301.png", first.thumbs.get(0).medium.url);

        // The full post carries content; the lite one for the same id comes back with content
        // null.
        Post post = dc.getPostFull(301);
        assertTrue(post.content.contains("The canal path starts"));
        assertEquals("The second bridge", post.photos.get(0).description);
        assertEquals(16, post.photos.get(0).medium.width);
        assertEquals(2, post.commentsCount);
        assertEquals(4, post.likeCount);
        assertFalse(post.isLiked);
        assertNull(dc.getPostLite(301).content);

        CommentList comments = dc.getComments(301, 0, 0, 0);
        assertEquals(2, comments.total);
        // Index 1 is the second comment; its targetId points back at post 301.
        Comment comment = comments.comments.get(1);
        assertEquals("I walked it last spring, lovely.", comment.content);
        assertEquals(301, comment.targetId);
        assertEquals("Newcomer", comment.author.name);
        assertEquals(2, comment.voteCount);

        ColumnList columns = dc.getColumns();
        assertEquals("Walking", columns.columns.get(0).name);
        assertEquals(3, columns.columns.get(0).total);
        assertEquals("Kitchen", columns.columns.get(1).name);

        // A featured author nests its last post, whose title here matches post 301's.
        Authors featured = dc.getFeaturedAuthors();
        DailyAuthor mira = featured.authors.get(0);
        assertEquals(2, featured.authors.size());
        assertEquals("Mira Holt", mira.name);
        assertTrue(mira.isVerified);
        assertEquals(3, mira.postCount);
        assertEquals("A morning on the old canal path", mira.lastPost.title);

        VersionInfo version = dc.checkVersion();
        assertEquals(177, version.versionCode);
        assertEquals("1.7.7", version.versionName);
        assertTrue(version.url.endsWith("/app-177.apk"));
        assertFalse(version.forceUpdate);

        // login takes a name and password and returns both an access and a refresh token, not yet
        // expired.
        OAuthToken token = dc.login("reader", "reader-pass");
        assertEquals(1001L, token.userId);
        assertNotNull(token.accessToken);
        assertNotNull(token.refreshToken);
        assertFalse(token.isExpired());

        // getUser takes the id as a string, so the token's long 1001 becomes "1001".
        User user = dc.getUser(String.valueOf(token.userId));
        assertEquals("1001", user.id);
        assertEquals("reader", user.uid);
        assertEquals("Reader", user.name);
        assertEquals("https://api.talderex.com/img/u1001.png", user.avatar);

        // The session takes the token from login before notifications are read.
        dc.setSession(token);
        NotificationList notifications = dc.getNotifications(0, 20);
        assertEquals(1, notifications.total);
        NotificationInfo n = notifications.notifications.get(0);
        assertEquals("comment_vote", n.type);
        assertFalse(n.isRead);
        assertEquals("Island time is the best time.", n.comment.content);
    }
}
