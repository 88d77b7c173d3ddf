/*
 * Two Robolectric scenarios run against the `server` that AppTestBase provides, and both poll with
 * waitFor for up to 10 seconds. The first adds a post, submits a search on SearchActivity and
 * checks the post results. It then switches to author results, and checks that the query reaches
 * AppDataStore's search history and shows on a freshly built search screen. The second signs in
 * and waits for the home screen's notification badge. It opens the list from the badge's
 * container, reads the first notification and waits for the server record to be marked read. It
 * then runs CoreService.notificationsCheck to confirm the badge stays hidden.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.google.gson.JsonObject;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.service.CoreService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchNotificationsTest extends AppTestBase {

    @Test
    public void searchFindsPostsAndAuthorsWithTheWordAndKeepsHistory() {
        // Added only for this test, so it is a post whose title holds the search word; the check
        // after the search shows that a title without the word is left out.
        server.add("posts", "{\"id\": 304, \"title\": \"Cooking with Oskar\", \"intro\": \"Soup again.\","
                + " \"content\": \"<p>Leeks.</p>\", \"type\": \"article\", \"display_style\": 10001,"
                + " \"published_time\": \"today-3 09:00:00\", \"author\": \"2001\"}");
        // the search screen as the home menu opens it; the query typed into its SearchView is
        // submitted, and the search intent that the SearchView sends comes back to the screen
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent()).setup();
        SearchActivity search = screen.get();
        SearchView box = (SearchView) search.findViewById(R.id.menu_search);
        box.setQuery("oskar", true);
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "oskar"));
        assertTrue(waitFor(() -> screenText(search).contains("Cooking with Oskar"), 10000));
        assertFalse(screenText(search).contains("Bread without a mixer"));

        // The second button moves the results to authors: one author must now show and two others
        // must not.
        search.findViewById(R.id.button2).performClick();
        assertTrue(waitFor(() -> screenText(search).contains("Oskar Lind"), 10000));
        assertFalse(screenText(search).contains("Mira Holt"));
        assertFalse(screenText(search).contains("June Park"));

        // The history is written asynchronously, so it is polled rather than read once.
        assertTrue(waitFor(() -> app().getAppDataStore().getSearchHistory().contains("oskar"), 10000));
        // A new SearchActivity with an empty intent has to show the saved query, so the history
        // outlives the screen that wrote it.
        Activity again = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        assertTrue(waitFor(() -> screenText(again).contains("oskar"), 10000));
    }

    @Test
    public void notificationsListAndTheBadgeClearsAfterReading() {
        // Signing in comes before HomeActivity is built, so the screen starts in the signed-in
        // state that the badge needs.
        login("reader", "reader-pass");

        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        assertTrue(waitFor(() -> home.findViewById(R.id.menu_notification_badge).getVisibility()
                == View.VISIBLE, 10000));
        ((View) home.findViewById(R.id.menu_notification_badge).getParent()).performClick();
        // The click on the badge's parent starts the notification list, and follow returns that
        // started screen.
        Activity list = follow(home);
        assertTrue(waitFor(() -> screenText(list).contains("Mira Holt voted for your comment"), 10000));
        // The home screen stays alive under the list, and its badge must hide once the list has
        // been opened.
        assertTrue(waitFor(() -> home.findViewById(R.id.menu_notification_badge).getVisibility()
                != View.VISIBLE, 10000));

        // tapping it opens the post and marks it read on the server
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        recycler.getChildAt(0).performClick();
        // The lambda below reads is_read again on every poll, so it relies on this record
        // reflecting the server's later update.
        JsonObject n = server.records("notifications").get(0);
        assertTrue(waitFor(() -> n.get("is_read").getAsBoolean(), 10000));

        // the next check finds nothing newer than what was read
        CoreService.notificationsCheck(app());
        // Runs the queued main-thread work of the check, so the badge can be asserted at once
        // without waitFor.
        idle();
        assertTrue(home.findViewById(R.id.menu_notification_badge).getVisibility() != View.VISIBLE);
    }
}
