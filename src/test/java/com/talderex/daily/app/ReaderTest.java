package com.talderex.daily.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.fragment.LikeStreamFragment;
import com.talderex.daily.fragment.PastStreamFragment;
import com.talderex.daily.support.PullToRefreshWebPageView;
import com.talderex.daily.view.PageSwitcher;
import com.talderex.daily.view.WebPageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The reader (PageNavActivity) opened from the lists of the home screen. */
@Config(qualifiers = "h2000dp")
public class ReaderTest extends AppTestBase {

    @Test
    public void openingATodayPostLoadsItIntoTheReader() {
        PageNavActivity reader = openFromHome("Bread without a mixer");
        WebPageView web = webView(reader);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // the page template with the theme's CSS and the page script, in the reader's font size;
        // the script gets the post's content through the bridge
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("css/app.light.css") && page.data.contains("js/app.js"));
        assertEquals(app().getPreferenceController().getContentFontSize(),
                web.getSettings().getDefaultFontSize());
        assertTrue(String.valueOf(js(web, "getContent")).contains("Mix by hand, fold four times, wait."));
        // the read mark is stored
        assertTrue(waitFor(() -> app().getAppDataStore().getReadMarksAll().contains(302), 5000));
    }

    @Test
    public void pullingUpAtTheEndMovesToTheNextPost() {
        PageNavActivity reader = openFromHome("A morning on the old canal path");
        PageSwitcher switcher = reader.findViewById(R.id.page_switcher);
        pullUp(switcher.getFrontPage().findViewById(R.id.container));
        drawFlip(switcher);
        assertTrue(waitFor(() -> String.valueOf(js(webView(reader), "getContent"))
                .contains("Mix by hand"), 5000));
        // the new front page is shown: its post is marked read
        assertTrue(waitFor(() -> app().getAppDataStore().getReadMarksAll().contains(302), 5000));
    }

    @Test
    public void pagingOnFromADaysLastPostLoadsTheDayBefore() {
        HomeActivity home = launchHome();
        StartTest.selectDrawerRow(home, 1);
        assertTrue(waitFor(() -> StartTest.page(home) instanceof PastStreamFragment, 5000));
        PageNavActivity reader = open(home, "Soup for a cold week");
        PageSwitcher switcher = reader.findViewById(R.id.page_switcher);
        // near the end of the list the reader fetches the day before, for the page that follows
        assertTrue(waitFor(() -> String.valueOf(js(switcher.getBackgroundPage().getWebView(),
                "getContent")).contains("A hand-drawn map"), 10000));
        pullUp(switcher.getFrontPage().findViewById(R.id.container));
        drawFlip(switcher);
        assertTrue(String.valueOf(js(webView(reader), "getContent")).contains("A hand-drawn map"));
    }

    @Test
    public void likingFromTheReaderListsThePostUnderLikesAndUnlikingRemovesIt() {
        login("reader@example.com", "reader-pass");
        // the post's own column and another one stay open behind the reader
        ActivityController<ColumnStreamActivity> walking = column(2, "The ferry that waits");
        ActivityController<ColumnStreamActivity> kitchen = column(3, "Bread without a mixer");
        HomeActivity home = launchHome();
        PageNavActivity reader = open(home, "A morning on the old canal path");
        clickMenu(reader, R.string.menu_like);
        assertTrue(waitFor(() -> server.likesOf("1001").contains(301), 10000));
        kitchen.pause().resume();
        idle();
        assertFalse(screenText(kitchen.get()).contains("A morning on the old canal path"));

        StartTest.selectDrawerRow(home, 4);
        assertTrue(waitFor(() -> StartTest.page(home) instanceof LikeStreamFragment
                && screenText(home).contains("A morning on the old canal path"), 10000));

        clickMenu(reader, R.string.menu_unlike);
        assertTrue(waitFor(() -> server.likesOf("1001").isEmpty()
                && !screenText(home).contains("A morning on the old canal path"), 10000));
        walking.pause().resume();
        idle();
        assertTrue(screenText(walking.get()).contains("A morning on the old canal path"));
    }

    /** A column's page, as UIUtils.showColumnStream opens it, once it shows the title. */
    static ActivityController<ColumnStreamActivity> column(int id, String title) {
        ActivityController<ColumnStreamActivity> column = Robolectric.buildActivity(ColumnStreamActivity.class,
                new Intent(app(), ColumnStreamActivity.class).putExtra("com.talderex.daily.extra.ID", id)).setup();
        assertTrue(waitFor(() -> screenText(column.get()).contains(title), 10000));
        return column;
    }

    @Test
    public void aPostLinkOpensThePostAndAMissingPostShowsTheErrorAndCloses() {
        PageNavActivity reader = Robolectric.buildActivity(PageNavActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("doubandaily://post/201"))).setup().get();
        assertTrue(waitFor(() -> shadowOf(webView(reader)).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(String.valueOf(js(webView(reader), "getContent")).contains("The ferry leaves"));

        PageNavActivity missing = Robolectric.buildActivity(PageNavActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("doubandaily://post/999"))).setup().get();
        assertTrue(waitFor(missing::isFinishing, 10000));
        assertEquals(app().getString(R.string.error_post_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnImageOpensTheImagesAndSavingWritesTheFile() {
        server.add("posts", "{\"id\": 304, \"title\": \"Three bridges\", \"type\": \"article\","
                + " \"content\": \"<p>Count them.</p><img id=\\\"photo1\\\"/>\", \"author\": \"2001\","
                + " \"published_time\": \"today 11:00:00\", \"display_style\": 10001, \"photos\": [{\"tag\":"
                + " \"photo1\", \"description\": \"The third bridge\", \"medium\": {\"url\":"
                + " \"https://moment.talderex.com/img/p304.png\", \"width\": 16, \"height\": 16}}]}");
        PageNavActivity reader = open(launchHome(), "Three bridges");
        assertTrue(String.valueOf(js(webView(reader), "getContent"))
                .contains("data-src=\"https://moment.talderex.com/img/p304.png\""));

        js(webView(reader), "onImageClicked", "photo1");
        idle();
        Activity images = follow(reader);
        assertTrue(images instanceof ImageNavActivity);
        assertTrue(screenText(images).contains("The third bridge"));
        // the device's shared storage is there, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((ImageNavActivity) images).getSupportActionBar().getCustomView()
                .findViewById(R.id.menu_save).performClick();
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("Image saved to "), 10000));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("Image saved to ".length()));
        assertTrue(saved.getPath().contains(Environment.DIRECTORY_PICTURES) && saved.length() > 0);

        // an image that the app can't read is not reported as saved
        app().getTaskController().doSaveImage("content://media/external/images/media/1", this);
        assertTrue(waitFor(() -> app().getString(R.string.msg_image_file_save_failed)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    static HomeActivity launchHome() {
        app().getPreferenceController().saveShowNewbieGuide(false);
        return (HomeActivity) StartTest.launch();
    }

    /** Clicks the reader's action bar item with the given title. */
    static void clickMenu(Activity activity, int title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        fail("no menu item " + activity.getString(title));
    }

    static PageNavActivity openFromHome(String title) {
        return open(launchHome(), title);
    }

    /** Clicks the card with the title in the page that home shows, and opens the reader. */
    static PageNavActivity open(HomeActivity home, String title) {
        assertTrue(waitFor(() -> screenText(home).contains(title), 10000));
        card(StartTest.page(home).getView().findViewById(R.id.list), title).performClick();
        PageNavActivity reader = (PageNavActivity) follow(home);
        assertTrue(waitFor(() -> shadowOf(webView(reader)).getLastLoadDataWithBaseURL() != null, 5000));
        // the page's script has run: it tells the app that the page is ready
        js(webView(reader), "onWebReady");
        idle();
        return reader;
    }

    static WebPageView webView(Activity reader) {
        return ((PageSwitcher) reader.findViewById(R.id.page_switcher)).getWebView();
    }

    /** Calls a method of the page's JS bridge ("app") as the page script would. */
    static Object js(WebPageView web, String name, Object... args) {
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                try {
                    m.setAccessible(true);
                    return m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** The row (card) of the list that shows the text. */
    public static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textView(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /** The TextView (or button) in the view that shows the text, or null. */
    public static TextView textView(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Robolectric draws no frames: the flip's animation runs to its end as drawing would run it. */
    static void drawFlip(PageSwitcher switcher) {
        Animation flip = switcher.getOutAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        flip.getTransformation(now, new Transformation());
        flip.getTransformation(now + flip.getDuration() + 1, new Transformation());
    }

    /**
     * A finger drags the page up past its end and lets go. On a device the WebView holds the
     * touch and the pull view takes it over; Robolectric's WebView has no size and is never hit,
     * so each event goes to the pull view as the framework hands it over then.
     */
    static void pullUp(PullToRefreshWebPageView view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10f;
        boolean taken = false;
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, x, y - i * 60, 0);
            // once the pull view has taken the touch over, it gets the rest directly
            taken = taken || view.onInterceptTouchEvent(event);
            if (taken) {
                view.onTouchEvent(event);
            }
        }
    }
}
