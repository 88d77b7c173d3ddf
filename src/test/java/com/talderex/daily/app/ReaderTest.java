package com.talderex.daily.app;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.support.PullToRefreshWebPageView;
import com.talderex.daily.view.PageSwitcher;
import com.talderex.daily.view.WebPageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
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
        System.out.println("PAGE " + page.baseUrl + "\n" + page.data + "\nCONTENT " + js(web, "getContent"));
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("js/app.js"));
        assertTrue(String.valueOf(js(web, "getContent")).contains("Mix by hand, fold four times, wait."));
        assertTrue(waitFor(() -> app().getAppDataStore().getReadMarksAll().contains(302), 5000));
    }

    @Test
    public void pullingUpAtTheEndMovesToTheNextPost() {
        PageNavActivity reader = openFromHome("A morning on the old canal path");
        PageSwitcher switcher = reader.findViewById(R.id.page_switcher);
        pullUp(switcher.getFrontPage().findViewById(R.id.container));
        assertTrue(waitFor(() -> String.valueOf(js(webView(reader), "getContent"))
                .contains("Mix by hand"), 5000));
        // the new front page is shown: its post is marked read
        assertTrue(waitFor(() -> app().getAppDataStore().getReadMarksAll().contains(302), 5000));
    }

    static PageNavActivity openFromHome(String title) {
        app().getPreferenceController().saveShowNewbieGuide(false);
        Activity home = StartTest.launch();
        assertTrue(waitFor(() -> screenText(home).contains(title), 10000));
        clickCard(home.findViewById(R.id.list), title);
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

    /** Clicks the card of the list that shows the given title. */
    static void clickCard(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (hasText(card, title)) {
                card.performClick();
                return;
            }
        }
        fail("no card " + title);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
