/*
 * Exercises the comments screen of a post: sending comments and quoted replies, voting, reporting,
 * deleting, copying text, opening a commenter's profile, and signing in from the screen when
 * logged out. Every test starts from openComments, which builds the screen from the full post and
 * waits for the first server comment to appear. Actions go through static helpers that other tests
 * reuse: send types and presses the button, row finds a comment's row by scrolling the list, and
 * pick opens that row's popup menu and selects an item. Each outcome is then checked twice, in the
 * server's records through comment and on screen through listed or screenText.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments of a post: CommentsActivity as UIUtils.showComments opens it, hosting
 * CommentsFragment, against the server stand-in.
 */
public class CommentsTest extends AppTestBase {

    /** The intent UIUtils.showComments sends, for the post as the server gives it. */
    static Activity openComments(int postId) throws Exception {
        // The full post is fetched through the app's data controller, so the intent carries the
        // same Post object the app would pass.
        Post post = app().getDataController().getPostFull(postId);
        Intent intent = new Intent(app(), CommentsActivity.class);
        intent.putExtra("com.talderex.daily.extra.DATA", post);
        Activity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // Loading counts as done only when the server has comments for the post and the first
        // one's text is on screen, so openComments needs a post with at least one comment.
        assertTrue(waitFor(() -> !server.commentsOf(postId).isEmpty()
                && screenText(activity).contains(server.commentsOf(postId).get(0).get("content").getAsString()), 10000));
        return activity;
    }

    static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(android.R.id.edit)).setText(text);
        // The button is pressed whatever the text is; refusing blank input is left to the screen,
        // as the empty-comment test checks.
        activity.findViewById(R.id.button).performClick();
    }

    /** The server holds the sent comment, the input is cleared (the app took the reply) and the list shows it. */
    static boolean listed(Activity activity, int postId, String text) {
        // All three must hold: a server record with exactly this text, an emptied input, and the
        // text somewhere on screen.
        return comment(postId, text) != null && ((EditText) activity.findViewById(android.R.id.edit)).length() == 0
                && screenText(activity).contains(text);
    }

    /** The row of the comment with that text in the full list (the last match), scrolled into view. */
    static View row(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View found = null;
        // Only rows on screen have view holders, so each adapter position is scrolled to and
        // waited for in turn before its item_text is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            list.scrollToPosition(position);
            assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
            View item = list.findViewHolderForAdapterPosition(position).itemView;
            TextView content = (TextView) item.findViewById(R.id.item_text);
            // A later match overwrites an earlier one, so with duplicate texts the last row wins;
            // rows without item_text are skipped.
            found = content != null && text.contentEquals(content.getText()) ? item : found;
        }
        assertNotNull(text, found);
        return found;
    }

    /** Opens the row's popup menu and picks the item. */
    static void pick(Activity activity, String text, int itemId) {
        // Clicking a row opens its popup menu; the listener is then called directly with the
        // chosen item, as a tap on that item would call it.
        row(activity, text).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    static JsonObject comment(int postId, String text) {
        // Content must match exactly; the first matching record is returned, or null when none
        // matches.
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
        // The log size is noted so that only the requests made after this point are inspected.
        int requests = server.log().size();
        // Both whitespace-only and empty text are tried.
        send(activity, "   ");
        idle();
        send(activity, "");
        idle();
        // an empty comment is not sent
        assertFalse(server.log().subList(requests, server.log().size()).stream()
                .anyMatch(l -> l.startsWith("POST ")));

        send(activity, "Counted five herons today.");
        assertTrue(waitFor(() -> listed(activity, 301, "Counted five herons today."), 10000));

        // Quoting sets the target of the next send; the server stores the quoted comment under
        // ref_comment of the reply.
        pick(activity, "Which bridge has the bench?", R.id.menu_quote);
        send(activity, "The second one.");
        assertTrue(waitFor(() -> listed(activity, 301, "The second one."), 10000));
        JsonObject reply = comment(301, "The second one.");
        assertEquals("Which bridge has the bench?",
                reply.getAsJsonObject("ref_comment").get("content").getAsString());
        // The reply's row shows the quoted comment's author and text together.
        assertTrue(screenText(activity).contains("Oskar Lind Which bridge has the bench?"));
    }

    @Test
    public void voteDeleteAndReportChangeTheServer() throws Exception {
        // Comment 50 is by 1001, the reader who logs in below, and comment 51 is by 2001, so the
        // two rows offer different menu items.
        server.add("comments", "{\"id\": 50, \"post_id\": 302, \"author\": \"1001\", \"content\": \"Mine to delete.\","
                + " \"created_time\": \"today 11:00:00\"}");
        server.add("comments", "{\"id\": 51, \"post_id\": 302, \"author\": \"2001\", \"content\": \"Needs a report.\","
                + " \"created_time\": \"today 11:30:00\"}");
        login("reader", "reader-pass");
        Activity activity = openComments(302);

        // item_icon toggles the vote: the first click takes vote_count from 0 to 1, on the server
        // and in the row, and the second click takes it back to 0.
        row(activity, "Needs a report.").findViewById(R.id.item_icon).performClick();
        assertTrue(waitFor(() -> comment(302, "Needs a report.").get("vote_count").getAsInt() == 1, 10000));
        // row is called inside the wait, so the row is looked up again on each check after the
        // vote.
        assertTrue(waitFor(() -> "1".contentEquals(((TextView) row(activity, "Needs a report.")
                .findViewById(R.id.item_vote_num)).getText()), 10000));
        row(activity, "Needs a report.").findViewById(R.id.item_icon).performClick();
        assertTrue(waitFor(() -> comment(302, "Needs a report.").get("vote_count").getAsInt() == 0, 10000));

        // someone else's comment: report, no delete
        row(activity, "Needs a report.").performClick();
        // This click only opens the menu so it can be inspected; pick opens it again to choose the
        // report.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_delete));
        pick(activity, "Needs a report.", R.id.menu_report);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reason at index 2 is stored as reason "2", together with the comment's author, 2001,
        // as user_id.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.records("reports").size() == 1, 10000));
        assertEquals("2001", server.records("reports").get(0).get("user_id").getAsString());
        assertEquals("2", server.records("reports").get(0).get("reason").getAsString());

        // my own comment: delete, no report
        row(activity, "Mine to delete.").performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_report));
        pick(activity, "Mine to delete.", R.id.menu_delete);
        // Deleting must remove both the server record and the row, while the other comment stays
        // listed.
        assertTrue(waitFor(() -> comment(302, "Mine to delete.") == null
                && !screenText(activity).contains("Mine to delete."), 10000));
        assertTrue(screenText(activity).contains("Needs a report."));
    }

    @Test
    public void loggedOutReaderSignsInFirst() throws Exception {
        // Without a login the footer shows the login prompt instead of the input.
        Activity activity = openComments(301);
        assertEquals(View.GONE, activity.findViewById(R.id.lt_comments_footer_input).getVisibility());
        activity.findViewById(R.id.lt_comments_footer_login).performClick();
        // The prompt starts LoginActivity for a result; the same request intent both builds
        // LoginActivity and carries its result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("newcomer");
        ((EditText) login.findViewById(R.id.edit_password)).setText("newcomer-pass");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> login.isFinishing(), 10000));
        // The result is handed over by hand, as Robolectric does not route it; on receiving it,
        // the footer swaps the login prompt for the input.
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lt_comments_footer_input).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lt_comments_footer_login).getVisibility());

        send(activity, "Signed in to say this.");
        assertTrue(waitFor(() -> listed(activity, 301, "Signed in to say this."), 10000));
        // The author is 1002, the user who signed in through the prompt.
        assertEquals("1002", comment(301, "Signed in to say this.").getAsJsonObject("author").get("id").getAsString());
    }

    @Test
    public void copyCommentAndOpenCommenterProfile() throws Exception {
        Activity activity = openComments(301);
        pick(activity, "Which bridge has the bench?", R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the comment's text in the first item of the primary clip.
        assertEquals("Which bridge has the bench?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping the author's avatar, item_image, starts UserProfileActivity with that author's
        // id, which is 2002 for this comment.
        row(activity, "Which bridge has the bench?").findViewById(R.id.item_image).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2002", profile.getStringExtra("com.talderex.daily.extra.ID"));
    }
}
