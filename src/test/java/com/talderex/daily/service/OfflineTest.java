/*
 * Runs the whole offline flow: a signed-in user likes two posts and starts the one-click download
 * from Home's drawer. Then, with the test server shut down, the test opens the stored stream, a
 * post in the reader and the Likes page. The test plays the reader's page script by hand: call
 * invokes the JavaScript bridge's methods reflectively. findText searches a view tree for a
 * TextView by its exact trimmed text, and follow and StartTest's drawer helpers reach the next
 * screens.
 */
package com.talderex.daily.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.PageNavActivity;
import com.talderex.daily.app.StartTest;
import com.talderex.daily.fragment.LikeStreamFragment;
import com.talderex.daily.view.PageSwitcher;
import com.talderex.daily.view.WebPageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends AppTestBase {
    /**
     * Title of a post in today's stream, used to know when Home has shown the stream and to find
     * the row to open.
     */
    static final String TITLE = "A morning on the old canal path";

    /**
     * The drawer's offline entry asks first on mobile data, then stores today's stream, the liked
     * posts, the past days and their images. Afterwards, with the server gone, the app opens
     * today's stream and the reader shows the post and loads its images from what was stored
     * (only the offline download fetches the reader's images), and the Likes page lists the liked
     * posts.
     */
    @Test
    public void oneClickOfflineStoresPostsThatOpenWithoutServer() throws Exception {
        login("reader", "reader-pass");
        for (int id : new int[]{302, 201}) {
            // Likes go through the task controller; the wait then needs both likes in the server's
            // record for the user.
            app().getTaskController().doLikePost(id, null, this);
        }
        assertTrue(waitFor(() -> server.likesOf("1001").size() == 2, 10000));
        // a post whose photo and avatar have no address yet
        server.add("posts", "{\"id\": 305, \"title\": \"Photos to come\", \"type\": \"article\", \"content\":"
                + " \"<img class=\\\"st-photo\\\"/><img class=\\\"avatar\\\"/>\", \"author\": \"2003\","
                + " \"published_time\": \"today 06:00:00\"}");
        // The first Home loads from the server; its controller is kept so this instance can be
        // destroyed before Home is opened offline.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = first.get();
        assertTrue(waitFor(() -> findText(home.getWindow().getDecorView(), TITLE) != null, 10000));
        // The drawer's offline item asks first on mobile data, so the latest dialog is confirmed.
        home.findViewById(R.id.menu_item_offline).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = app().getString(R.string.offline_notify_result_success_text);
        // The success toast marks the end of the download; the likes request must have returned
        // 200, and both liked posts must be stored.
        assertTrue(waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/api/user/~me/likes 200")));
        assertEquals(2, app().getAppDataStore().getLikedStream().posts.size());

        // With the server shut down, what follows can only come from stored data.
        server.shutdown();
        first.pause().stop().destroy();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(waitFor(() -> findText(again.getWindow().getDecorView(), TITLE) != null, 10000));
        View item = findText(again.getWindow().getDecorView(), TITLE);
        // Climbs from the title's TextView to the list row, the direct child of the RecyclerView,
        // which takes the click.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        Activity reader = follow(again);
        assertTrue(reader instanceof PageNavActivity);
        WebPageView web = ((PageSwitcher) reader.findViewById(R.id.page_switcher)).getWebView();

        // the page's part: its script reads the content from the bridge, then says it is ready
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        assertNotNull(bridge);
        String content = (String) call(bridge, "getContent");
        assertTrue(content, content.contains("The canal path starts behind the station."));
        // Reporting ready makes the reader push the stored images into the page through
        // javascript:setImage calls.
        call(bridge, "onWebReady");
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .startsWith("javascript:setImage("), 10000));

        // Drawer row 4 leads to the Likes page, which must list both liked posts from the stored
        // likes.
        StartTest.selectDrawerRow(again, 4);
        assertTrue(waitFor(() -> StartTest.page(again) instanceof LikeStreamFragment
                && findText(StartTest.page(again).getView(), "The ferry that waits") != null
                && findText(StartTest.page(again).getView(), "Bread without a mixer") != null, 10000));
    }

    static Object call(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name);
        // Forced access lets the method be invoked whatever the visibility of its class.
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Depth-first; returns the first view whose trimmed text equals the given text, or null when
     * none does.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
