package com.talderex.daily.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.app.PageNavActivity;
import com.talderex.daily.app.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DoubanUtilsTest extends AppTestBase {

    @Test
    public void postLinkOpensTheReaderOutsideLinkTheBrowser() {
        Activity from = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(DoubanUtils.smartOpen(from, "https://moment.talderex.com/post/302?from=share", false));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals("doubandaily://post/302", next.getDataString());
        // the manifest routes the app's own post link to the reader
        ResolveInfo reader = app().getPackageManager().resolveActivity(next, 0);
        assertEquals(PageNavActivity.class.getName(), reader.activityInfo.name);
        Robolectric.buildActivity(PageNavActivity.class, next).setup();
        assertTrue(waitFor(() -> server.log().toString().contains("/api/post/302"), 10000));

        // an outside link goes to the browser as it is
        assertTrue(DoubanUtils.smartOpen(from, "https://example.org/a", false));
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
    }
}
