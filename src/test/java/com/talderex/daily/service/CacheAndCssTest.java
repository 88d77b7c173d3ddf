package com.talderex.daily.service;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.view.Menu;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.api.model.RemoteCSS;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.PageNavActivity;
import com.talderex.daily.app.SettingsActivity;
import com.talderex.daily.controller.WebImageCache;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.image.ImageConfig;
import com.talderex.daily.view.PageSwitcher;
import com.talderex.daily.view.WebPageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CacheAndCssTest extends AppTestBase {
    private static final long DAY = 86400000L;

    /**
     * The data-cache update stores today's and yesterday's streams. From the developer menu of
     * the settings: a purge drops streams older than a week and keeps newer ones, and runs at most
     * once a day; the image purge drops week-old files once the cache reaches 150 MB, even right
     * after a purge that found it smaller; clearing all empties the stream cache and the image
     * cache.
     */
    @Test
    public void purgeDropsWeekOldEntriesAtMostDailyAndClearAllEmptiesTheCaches() throws Exception {
        // the update keeps the device's calendar days; from midnight to 02:00 the stand-in's "today"
        // is still the day before, so the calendar day gets a post of its own
        String today = LocalDate.now().toString();
        server.add("posts", "{\"id\": 401, \"title\": \"After midnight\", \"type\": \"article\","
                + " \"author\": \"2001\", \"published_time\": \"" + today + " 00:00:00\"}");
        String yesterday = LocalDate.parse(today).minusDays(1).toString();
        AppDataStore store = app().getAppDataStore();
        DataCacheService.update(app(), 1 | 2, true);
        assertTrue(waitFor(() -> store.hasStream(today) && store.getPastStream(yesterday) != null, 10000));

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        age(store, yesterday, 8);
        clickMenu(settings, "Purge Data Cache");
        assertTrue(waitFor(() -> !store.hasStream(yesterday), 10000));
        assertTrue(store.hasStream(today));
        age(store, today, 8);
        clickMenu(settings, "Purge Data Cache");
        waitFor(() -> false, 2000);
        assertTrue(store.hasStream(today));

        // a purge of the small cache leaves the next one free to run
        clickMenu(settings, "Purge Image Cache");
        waitFor(() -> false, 2000);
        File dir = ImageConfig.getImageCacheDir(app());
        File old = new File(dir, "old");
        try (RandomAccessFile f = new RandomAccessFile(old, "rw")) {
            f.setLength(157286400L);
        }
        assertTrue(old.setLastModified(System.currentTimeMillis() - 8 * DAY));
        File fresh = new File(dir, "fresh");
        assertTrue(fresh.createNewFile());
        clickMenu(settings, "Purge Image Cache");
        assertTrue(waitFor(() -> !old.exists(), 10000));
        assertTrue(fresh.exists());

        clickMenu(settings, "Clear All Cache");
        assertTrue(waitFor(() -> !store.hasStream(today) && !fresh.exists(), 10000));
    }

    /** An image that is not cached yet reports its download progress up to its full size. */
    @Test
    public void anUncachedImageReportsItsDownloadProgress() {
        List<Long> progress = new ArrayList<>();
        WebImageCache.ImageRequestInfo info = new WebImageCache.ImageRequestInfo("progress",
                "https://moment.talderex.com/img/p301.png", null);
        info.setProgressCallback((request, current, total) -> progress.add(current));
        new WebImageCache(app()).loadImage(info, this);
        assertTrue(waitFor(() -> info.path != null && !progress.isEmpty()
                && progress.get(progress.size() - 1) == new File(info.path).length(), 10000));
    }

    /**
     * The latest article CSS comes from /api/app_css and is stored per theme; the reader's page
     * then links the stored file instead of the bundled one.
     */
    @Test
    public void latestCssFromTheServerIsStoredAndTheReaderLinksIt() throws Exception {
        server.add("css", "{\"version\": 5, \"update_time\": \"today 00:00:00\","
                + " \"day\": \"body{color:#345}\", \"night\": \"body{color:#cde}\"}");
        RemoteCSSService.updateLatest(app());
        assertTrue(waitFor(() -> app().getPreferenceController().getCSSLatestVersion() == 5, 10000));
        File light = RemoteCSS.getCSS(app(), "light", 5);
        assertNotNull(light);
        assertEquals("body{color:#345}", new String(Files.readAllBytes(light.toPath()), StandardCharsets.UTF_8));

        PageNavActivity reader = Robolectric.buildActivity(PageNavActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("doubandaily://post/201"))).setup().get();
        // the reader shows its pages once the post is fetched
        assertTrue(waitFor(() -> reader.findViewById(R.id.page_switcher) != null, 10000));
        WebPageView web = ((PageSwitcher) reader.findViewById(R.id.page_switcher)).getWebView();
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("href=\"" + light.getAbsolutePath() + "\""));
    }

    /** Home asks the launcher for a shortcut that opens the app, once; a later start asks no more. */
    @Test
    public void homeAsksForTheShortcutOnlyOnce() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(waitFor(() -> shortcutRequests().size() == 1, 10000));
        Intent request = shortcutRequests().get(0);
        assertEquals(app().getString(R.string.app_name), request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent(),
                launch.getComponent());
        assertTrue(app().getPreferenceController().isShortcutInstalled());

        // the second start checks again (CoreService.shortcutCheck, just before it notes the
        // opening) but asks no more
        long opened = app().getPreferenceController().getAppLastOpened();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(waitFor(() -> app().getPreferenceController().getAppLastOpened() > opened, 10000));
        waitFor(() -> false, 2000);
        assertEquals(1, shortcutRequests().size());
    }

    private static List<Intent> shortcutRequests() {
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                .collect(Collectors.toList());
    }

    /** Backdates a stored stream, as if it had been cached the given days ago. */
    private static void age(AppDataStore store, String date, int days) throws Exception {
        Field helper = AppDataStore.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        SQLiteDatabase db = ((SQLiteOpenHelper) helper.get(store)).getWritableDatabase();
        db.execSQL("UPDATE stream_cache SET created = ? WHERE key = ?",
                new Object[]{System.currentTimeMillis() - days * DAY, date});
    }

    private static void clickMenu(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        fail("no menu item " + title);
    }
}
