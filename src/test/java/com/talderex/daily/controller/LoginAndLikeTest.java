/*
 * Uses the app's TaskController directly, without any screen. Each task call gets a Result, a
 * callback that records the value or the error and flags completion. await then polls that flag
 * and fails the test if an error arrived. The happy path chains today's stream, a login, adding
 * the account, a like and the liked stream, each step using values from the one before. The
 * refused login reads the Result fields itself instead of calling await.
 */
package com.talderex.daily.controller;

import android.os.Bundle;

import com.talderex.api.exception.ApiException;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.util.ErrorHandler;
import com.mcxiaoke.next.task.SimpleTaskCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app as MainApp builds it (TaskController over DataController) against the server stand-in:
 * today's stream, a login through the sign-in stand-in, a like that lands in the liked stream,
 * and a wrong password refused with the error the app shows.
 */
public class LoginAndLikeTest extends AppTestBase {

    @Test
    public void todaysStreamThenLoginAndLikeAPost() {
        TaskController tasks = app().getTaskController();
        Result<Stream> current = new Result<Stream>();
        tasks.doGetCurrent(null, current, this);
        Stream stream = current.await();
        // The stream has to be for the server's today, and it has to hold posts 301, 302 and 303
        // in that order.
        assertEquals(server.today(), stream.date);
        assertEquals(Arrays.asList(301, 302, 303), ids(stream));

        Result<AccountInfo> login = new Result<AccountInfo>();
        tasks.doLogin("reader", "reader-pass", login, this);
        AccountInfo account = login.await();
        assertEquals("reader", account.getUid());
        // as LoginActivity does with the account it gets
        app().getAccountController().addAccount(account, true);
        assertTrue(app().isLogin());

        Result<Post> liked = new Result<Post>();
        // Likes the second post of today's stream, which is 302, and the server then lists it as
        // the one like of account "1001".
        tasks.doLikePost(stream.posts.get(1).id, liked, this);
        assertTrue(liked.await().isLiked);
        assertEquals(Arrays.asList(302), server.likesOf("1001"));

        Result<Stream> likes = new Result<Stream>();
        tasks.doGetLikedStream(null, null, true, likes, this);
        assertEquals(Arrays.asList(302), ids(likes.await()));
    }

    @Test
    public void wrongPasswordIsRefused() {
        final Result<AccountInfo> login = new Result<AccountInfo>();
        app().getTaskController().doLogin("reader", "not-the-password", login, this);
        // done is polled instead of calling await, because await would turn the expected failure
        // into an AssertionError.
        assertTrue(waitFor(() -> login.done, 10000));
        assertNull(login.value);
        assertTrue(login.error instanceof ApiException);
        assertEquals(ApiException.USERNAME_PASSWORD_MISMATCH, ((ApiException) login.error).code);
        // ErrorHandler must map the mismatch code to the message string the app shows.
        assertEquals(R.string.error_username_password_mismatch,
                ErrorHandler.getErrorMessageId(app(), login.error));
        assertFalse(app().isLogin());
    }

    /** A task's outcome, delivered on the main thread as the screens get it. */
    static final class Result<T> extends SimpleTaskCallback<T> {
        /**
         * done is volatile and written after value or error. A thread that reads done as true
         * therefore also sees the field written before it.
         */
        volatile boolean done;
        T value;
        Throwable error;

        @Override
        public void onTaskSuccess(T result, Bundle extras) {
            value = result;
            done = true;
        }

        @Override
        public void onTaskFailure(Throwable e, Bundle extras) {
            error = e;
            done = true;
        }

        /**
         * Waits up to 10 seconds for either callback, rethrows a failure as an AssertionError that
         * carries the cause, and rejects a null success value.
         */
        T await() {
            assertTrue(waitFor(() -> done, 10000));
            if (error != null) {
                throw new AssertionError(error);
            }
            assertNotNull(value);
            return value;
        }
    }

    /**
     * Collects the post ids in stream order, so that order is part of each comparison.
     */
    private static List<Integer> ids(Stream stream) {
        List<Integer> list = new ArrayList<Integer>();
        for (Post post : stream.posts) {
            list.add(post.id);
        }
        return list;
    }
}
