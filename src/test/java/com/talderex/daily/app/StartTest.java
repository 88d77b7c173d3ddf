/*
 * Start-up and home-screen tests on a tall screen. launch is shared with other tests: it sets a
 * cold start, builds WelcomeActivity and waits for it to finish, then returns whatever screen it
 * started. On the first run that is the guide; later it is the home screen. selectDrawerRow and
 * page drive and inspect the home screen's drawer and its fragment container. The tests cover the
 * guide's button and its fling on the last page, each drawer row's page, and a PostCardView reused
 * for posts with different image counts.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.fragment.ColumnsFragment;
import com.talderex.daily.fragment.CurrentStreamFragment;
import com.talderex.daily.fragment.LikeStreamFragment;
import com.talderex.daily.fragment.PastStreamFragment;
import com.talderex.daily.fragment.SelectedAuthorsFragment;
import com.talderex.daily.view.PostCardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that every card of a list is laid out and shown. */
@Config(qualifiers = "h2000dp")
public class StartTest extends AppTestBase {

    /** Starts the launcher activity as a new process does (cold start) and follows its route. */
    public static Activity launch() {
        // The state machine is told this is a cold start before WelcomeActivity is built, so the
        // welcome screen takes the cold-start route on every call and not only the first.
        StateMachine.getInstance().setColdStart(true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // WelcomeActivity finishes itself once it has routed; only after that does follow hold the
        // next screen.
        assertTrue(waitFor(() -> welcome.isFinishing(), 10000));
        return follow(welcome);
    }

    @Test
    public void firstLaunchShowsGuideThenHomeListsTodaysPosts() {
        // A fresh app has not seen the guide, so the first launch has to land on GuideActivity.
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.button).performClick();
        assertTrue(guide.isFinishing());
        Activity home = follow(guide);
        assertTrue(home instanceof HomeActivity);
        // today's posts of the server stand-in, and not yesterday's
        assertTrue(waitFor(() -> screenText(home).contains("A morning on the old canal path")
                && screenText(home).contains("Bread without a mixer")
                && screenText(home).contains("Street lights at three a.m."), 10000));
        // A post that is not from today must not be listed on the home screen.
        assertFalse(screenText(home).contains("The ferry that waits"));

        // a later launch skips the guide
        assertTrue(launch() instanceof HomeActivity);
    }

    @Test
    public void flingingLeftOnTheGuidesLastPageOpensHome() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // A drag from x 700 to x 100 at a fixed y within 40 ms is a fast leftward swipe; because
        // the pager was set to index 2, the guide's last page, the swipe has no further page to go
        // to.
        long t = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 500, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 500, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 500, 0));
        // The fling has to close the guide and start the home screen.
        assertTrue(guide.isFinishing());
        assertTrue(follow(guide) instanceof HomeActivity);
    }

    @Test
    public void drawerEntriesSwitchThePage() {
        // With the guide turned off, launch returns HomeActivity, which the cast below needs.
        app().getPreferenceController().saveShowNewbieGuide(false);
        HomeActivity home = (HomeActivity) launch();
        // The pages are paired by index with the rows below: 1 is past, 2 is selected authors, 3
        // is columns, 4 is liked and 0 is the current stream. The last pair brings the current
        // stream back before the settings row is tried.
        Class<?>[] pages = {PastStreamFragment.class, SelectedAuthorsFragment.class,
                ColumnsFragment.class, LikeStreamFragment.class, CurrentStreamFragment.class};
        int[] rows = {1, 2, 3, 4, 0};
        for (int i = 0; i < rows.length; i++) {
            selectDrawerRow(home, rows[i]);
            // A local copy is needed because the lambda cannot capture pages[i], since the loop
            // variable i is not effectively final.
            Class<?> type = pages[i];
            assertTrue(type.getSimpleName(), waitFor(() -> page(home) != null
                    && page(home).getClass() == type, 5000));
        }
        // Row 5 opens SettingsActivity instead of switching the page, so the page stays on the
        // current stream chosen last in the loop.
        selectDrawerRow(home, 5);
        assertTrue(follow(home) instanceof SettingsActivity);
        assertTrue(page(home) instanceof CurrentStreamFragment);
    }

    @Test
    public void aCardReusedForAPostWithFewerThanThreeImagesDropsThePreviousImages() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One card is reused for both posts, as a list row would be.
        PostCardView card = new PostCardView(home);
        ViewGroup row = card.findViewById(R.id.post_image_list);
        card.setPost(imageListPost(3));
        // Three images put one child in the image row; with two, the second setPost has to leave
        // the row empty, removing what the first call added.
        assertEquals(1, row.getChildCount());
        card.setPost(imageListPost(2));
        assertEquals(0, row.getChildCount());
    }

    /**
     * Builds a post with the given number of thumbnails, each with only a medium URL set; the
     * title carries the count, so a failure shows which post was set.
     */
    private static Post imageListPost(int images) {
        Post post = new Post();
        post.title = images + " images";
        post.displayStyle = 10004;
        post.thumbs = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            ImageBox box = new ImageBox();
            box.medium = new ImageBox.Image();
            box.medium.url = "https://moment.talderex.com/img/p301.png";
            post.thumbs.add(box);
        }
        return post;
    }

    /** Clicks a row of the home screen's drawer. */
    public static void selectDrawerRow(HomeActivity home, int row) {
        ListView drawer = home.findViewById(android.R.id.list);
        // getChildAt counts laid-out children, so row stands for the same position only while the
        // drawer is scrolled to its top; the view, position and id passed are all that row.
        drawer.performItemClick(drawer.getChildAt(row), row, row);
    }

    /** The page that the home screen shows. */
    public static Fragment page(HomeActivity home) {
        // Returns the first visible fragment in the home container, or null when none is visible
        // yet. That is why callers test for null before comparing the class.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
