/*
 * Checks that a view intent for a private post URL resolves to PreviewActivity. The activity must
 * load the post into a WebPageView and fetch both the post and the app CSS from the server.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.view.WebPageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewActivityTest extends AppTestBase {

    /**
     * Depth-first search of the view tree that returns the first WebPageView found, or null.
     */
    private static WebPageView findWebPage(View view) {
        if (view instanceof WebPageView) {
            return (WebPageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebPageView found = findWebPage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void viewIntentLoadsThePrivatePost() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://moment.talderex.com/private/post/900"));
        assertEquals(PreviewActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The page view may appear only after setup, so the window's view tree is searched again
        // until it is found.
        assertTrue(waitFor(() -> findWebPage(preview.getWindow().getDecorView()) != null, 10000));
        WebPageView page = findWebPage(preview.getWindow().getDecorView());
        assertTrue(waitFor(() -> page.getHtmlContent() != null, 10000));
        assertTrue(page.getHtmlContent(), page.getHtmlContent().contains("Three routes for short days."));
        assertTrue(screenText(preview), screenText(preview).contains("id=900"));
        // The template loaded into the WebView holds an empty page_content div, apart from the
        // post HTML checked above.
        assertTrue(shadowOf((WebView) page).getLastLoadDataWithBaseURL().data.contains("<div id=\"page_content\"></div>"));
        // the newest remote CSS is fetched for the preview
        assertTrue(waitFor(() -> server.log().toString().contains("/api/app_css 200"), 10000));
        // The private post is requested by the id 900 taken from the URL.
        assertTrue(server.log().toString().contains("/api/private/post/900 200"));
    }
}
