/*
 * Opens home-screen drawer pages and checks columns, featured authors and following against the
 * server. homePage builds HomeActivity, lets it settle and picks a drawer position; click finds a
 * list item by its text and clicks it. follow gives the screen each click started.
 * SubscribedAuthorsFragment is hosted in a bare FragmentActivity by subscribedAuthors. The follow
 * test builds such a host again after unfollowing, so that the second host loads the subscriptions
 * afresh.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.AuthorProfileActivity;
import com.talderex.daily.app.ColumnStreamActivity;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.SelectedAuthorsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Columns and authors from the home screen's drawer, against the server stand-in.
 */
@Config(qualifiers = "w360dp-h1280dp")
public class ColumnsAuthorsTest extends AppTestBase {

    /** The home screen with the drawer's entry at that position picked. */
    static HomeActivity homePage(int drawerPosition) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // Idling lets the drawer fragment attach and fill its list before it is looked up by tag.
        idle();
        // The drawer fragment is tagged with the class's full name, while the authors page below
        // is tagged with its simple name.
        ListView drawer = (ListView) home.getSupportFragmentManager()
                .findFragmentByTag(DrawerFragment.class.getName()).getView().findViewById(android.R.id.list);
        shadowOf(drawer).performItemClick(drawerPosition);
        return home;
    }

    /** Clicks the item of the list or grid that shows that text. */
    static void click(AdapterView<?> list, String text) {
        // A missing text gives a negative index, and the assertion then fails with that text as
        // its message.
        int index = shadowOf(list).findIndexOfItemContainingText(text);
        assertTrue(text, index >= 0);
        shadowOf(list).performItemClick(index);
        // Runs the click's queued work, so that a started screen is there for follow.
        idle();
    }

    @Test
    public void columnsPageListsColumnsAndAColumnShowsItsPosts() {
        // Drawer position 3 is the columns page.
        HomeActivity home = homePage(3);
        assertTrue(waitFor(() -> screenText(home).contains("Walking")
                && screenText(home).contains("Recipes tested at home."), 10000));
        click((AdapterView<?>) home.findViewById(R.id.gridview), "Walking");
        Activity column = follow(home);
        assertTrue(column instanceof ColumnStreamActivity);
        assertTrue(waitFor(() -> screenText(column).contains("A morning on the old canal path"), 10000));
        String text = screenText(column);
        assertTrue(text.contains("Routes, towns and the people on the way."));
        assertTrue(text.contains("The ferry that waits"));
        assertTrue(text.contains("Maps drawn by hand"));
        // The column's list must exclude a post from another column and a draft.
        assertFalse(text.contains("Bread without a mixer"));
        assertFalse(text.contains("Draft: winter routes"));
    }

    @Test
    public void aColumnLoadsOlderPostsAtTheEndOfTheList() {
        // Adds 21 posts to column 3; for i = 7 that is id 507, "Kitchen note 7" and time 10:07.
        // Note 1 has the earliest time, so it is the oldest and loads last.
        for (int i = 1; i <= 21; i++) {
            server.add("posts", String.format("{\"id\": %d, \"title\": \"Kitchen note %d\", \"type\": \"article\","
                    + " \"published_time\": \"today-3 10:%02d:00\", \"author\": \"2002\", \"column\": 3}", 500 + i, i, i));
        }
        // as UIUtils.showColumnStream opens it
        Intent intent = new Intent(app(), ColumnStreamActivity.class).putExtra("com.talderex.daily.extra.ID", 3);
        Activity column = Robolectric.buildActivity(ColumnStreamActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> screenText(column).contains("Bread without a mixer"), 10000));
        RecyclerView list = (RecyclerView) column.findViewById(R.id.list);
        // the header and the first page of 20
        assertEquals(1 + 20, list.getAdapter().getItemCount());
        // Keeps scrolling until the last post shows. The trailing newline keeps "Kitchen note 1"
        // from matching notes 10 to 19.
        assertTrue(waitFor(() -> {
            list.scrollBy(0, 5000);
            return screenText(column).contains("Kitchen note 1\n");
        }, 10000));
        // the header, all 23 posts and the no-more footer
        assertEquals(1 + 23 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void featuredAuthorsAreGroupedAndAnAuthorShowsTheirPosts() {
        // Drawer position 2 is the featured authors page.
        HomeActivity home = homePage(2);
        assertTrue(waitFor(() -> screenText(home).contains("Featured authors"), 10000));
        SelectedAuthorsFragment page = (SelectedAuthorsFragment) home.getSupportFragmentManager()
                .findFragmentByTag(SelectedAuthorsFragment.class.getSimpleName());
        StringBuilder rows = new StringBuilder();
        // Builds one line per item: the group header's text, then the author's name. The expected
        // text therefore checks grouping and order together, and one author can appear in two
        // groups.
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            TextView header = (TextView) page.getAdapter().getHeaderView(i, null, page.getListView())
                    .findViewById(android.R.id.text1);
            rows.append(header.getText()).append(": ").append(page.getAdapter().getItem(i).name).append('\n');
        }
        assertEquals("Featured authors: Mira Holt\nFeatured authors: June Park\n"
                + "Verified authors: Mira Holt\nVerified authors: Oskar Lind\n", rows.toString());

        // Item 0 is the first featured author, whose profile must list their posts.
        shadowOf(page.getListView()).performItemClick(0);
        Activity author = follow(home);
        assertTrue(author instanceof AuthorProfileActivity);
        assertTrue(waitFor(() -> screenText(author).contains("Maps drawn by hand"), 10000));
        String text = screenText(author);
        assertTrue(text.contains("Mira Holt"));
        assertTrue(text.contains("A morning on the old canal path"));
        assertTrue(text.contains("The ferry that waits"));
        assertFalse(text.contains("Bread without a mixer"));
        assertFalse(text.contains("Draft: winter routes"));
    }

    /**
     * SubscribedAuthorsFragment: no screen of the app hosts it (nothing refers to it), so it is
     * shown here in a plain activity, as a screen would show it.
     */
    static Activity subscribedAuthors() {
        // commitNow attaches the fragment before returning, so the host has its view once this
        // method ends.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SubscribedAuthorsFragment()).commitNow();
        return host;
    }

    @Test
    public void followingAnAuthorListsThemAsSubscribedAndUnfollowingRemovesThem() {
        login("reader", "reader-pass");
        HomeActivity home = homePage(2);
        assertTrue(waitFor(() -> screenText(home).contains("Oskar Lind"), 10000));
        SelectedAuthorsFragment page = (SelectedAuthorsFragment) home.getSupportFragmentManager()
                .findFragmentByTag(SelectedAuthorsFragment.class.getSimpleName());
        // Clicks the author's image in the row instead of the row itself, and that click opens the
        // profile.
        shadowOf(page.getListView()).findItemContainingText("Oskar Lind").findViewById(R.id.item_image).performClick();
        Activity profile = follow(home);
        assertTrue(waitFor(() -> screenText(profile).contains("Oskar Lind"), 10000));
        profile.findViewById(R.id.btn_follow).performClick();
        // Both the server's following list and the swap of the button must change before the test
        // goes on.
        assertTrue(waitFor(() -> server.followingsOf("1001").contains("2002")
                && profile.findViewById(R.id.btn_unfollow).getVisibility() == View.VISIBLE, 10000));

        Activity subscribed = subscribedAuthors();
        assertTrue(waitFor(() -> screenText(subscribed).contains("Oskar Lind")
                && screenText(subscribed).contains("You follow 1 authors"), 10000));

        profile.findViewById(R.id.btn_unfollow).performClick();
        assertTrue(waitFor(() -> server.followingsOf("1001").isEmpty()
                && profile.findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE, 10000));
        Activity again = subscribedAuthors();
        // item_box becomes visible as the empty state once the subscriptions have loaded with
        // nobody followed.
        assertTrue(waitFor(() -> again.findViewById(R.id.item_box).getVisibility() == View.VISIBLE, 10000));
        assertFalse(screenText(again).contains("Oskar Lind"));
        // with no subscriptions it offers the featured authors
        again.findViewById(R.id.item_button).performClick();
        assertTrue(follow(again) instanceof SelectedAuthorsActivity);
    }
}
