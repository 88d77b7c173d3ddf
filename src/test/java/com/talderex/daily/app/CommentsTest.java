package com.talderex.daily.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.api.model.Post;
import com.mcxiaoke.next.task.SimpleTaskCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments of a post (J15-J19): CommentsActivity as UIUtils.showComments opens it, hosting
 * CommentsFragment, against the server stand-in.
 */
public class CommentsTest extends AppTestBase {

    /** Signs in as LoginActivity does: TaskController.doLogin, then the account becomes active. */
    static void login(String name, String password) {
        app().getTaskController().doLogin(name, password, new SimpleTaskCallback<AccountInfo>() {
            @Override
            public void onTaskSuccess(AccountInfo account, Bundle extras) {
                app().getAccountController().addAccount(account, true);
            }
        }, CommentsTest.class);
        assertTrue(waitFor(() -> app().isLogin(), 10000));
    }

    /** The intent UIUtils.showComments sends, for the post as the server gives it. */
    static Activity openComments(int postId) throws Exception {
        Post post = app().getDataController().getPostFull(postId);
        Intent intent = new Intent(app(), CommentsActivity.class);
        intent.putExtra("com.talderex.daily.extra.DATA", post);
        Activity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> !server.commentsOf(postId).isEmpty()
                && screenText(activity).contains(server.commentsOf(postId).get(0).get("content").getAsString()), 10000));
        return activity;
    }

    static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(android.R.id.edit)).setText(text);
        activity.findViewById(R.id.button).performClick();
    }

    /** The row of the comment with that text (the row of the full list, the last one shown). */
    static View row(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i).findViewById(R.id.item_text);
            if (item != null && text.contentEquals(((android.widget.TextView) item).getText())) {
                found = list.getChildAt(i);
            }
        }
        assertNotNull(text, found);
        return found;
    }

    /** Opens the row's popup menu and picks the item. */
    static void pick(Activity activity, String text, int itemId) {
        row(activity, text).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    static JsonObject comment(int postId, String text) {
        for (JsonObject c : server.commentsOf(postId)) {
            if (text.equals(c.get("content").getAsString())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void postedCommentAndReplyAreListed() throws Exception {
        login("reader", "reader-pass");
        Activity activity = openComments(301);
        send(activity, "   ");
        idle();
        send(activity, "");
        idle();
        assertFalse(server.log().stream().anyMatch(l -> l.matches("POST .*/api/post/301/comments .*")));

        send(activity, "Counted five herons today.");
        assertTrue(waitFor(() -> comment(301, "Counted five herons today.") != null
                && screenText(activity).contains("Counted five herons today."), 10000));

        pick(activity, "Which bridge has the bench?", R.id.menu_quote);
        send(activity, "The second one.");
        assertTrue(waitFor(() -> comment(301, "The second one.") != null
                && screenText(activity).contains("The second one."), 10000));
        JsonObject reply = comment(301, "The second one.");
        assertEquals("Which bridge has the bench?",
                reply.getAsJsonObject("ref_comment").get("content").getAsString());
        assertTrue(screenText(activity).contains("Oskar Lind Which bridge has the bench?"));
    }
}
