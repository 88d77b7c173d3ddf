/*
 * Drives AppDataStore with streams fetched through DataController. The first test walks one date's
 * cache through its states: an empty stream refused, a first put, a replacing put, and the stream
 * being dropped when read as a past day. It then saves, reads and deletes yesterday's stream. The
 * second test checks that read marks are deduplicated and ordered by time.
 */
package com.talderex.daily.db;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * AppDataStore's stream cache (one stream a date, past days only when saved complete, deleting by
 * date) and its read marks, with streams from the server stand-in.
 */
public class AppDataStoreTest extends AppTestBase {

    @Test
    public void streamCacheKeepsOneStreamADate() throws Exception {
        AppDataStore store = app().getAppDataStore();
        String today = server.today();
        // Yesterday is today's ISO date less one day, so it is the previous calendar day even
        // across a month end.
        String yesterday = LocalDate.parse(today).minusDays(1).toString();
        Stream current = app().getDataController().getStream(today);

        Stream empty = new Stream();
        empty.date = today;
        empty.posts = new ArrayList<Post>();
        // A stream with no posts is refused with -1, and nothing is stored for the date.
        assertEquals(-1, store.putStream(empty, false));
        assertFalse(store.hasStream(today));

        assertTrue(store.putStream(current, false) > 0);
        Stream cached = store.getCurrentStream(today);
        assertEquals(Arrays.asList(301, 302, 303), ids(cached));
        assertEquals("Mira Holt", cached.posts.get(0).author.name);

        // a second put for the date replaces the first
        current.posts.remove(0);
        // After the first post is removed, the new put for the same date must leave only 302 and
        // 303.
        store.putStream(current, false);
        assertEquals(Arrays.asList(302, 303), ids(store.getCurrentStream(today)));

        // read as a past day, a stream saved incomplete is dropped
        assertNull(store.getPastStream(today));
        // Reading today as a past stream removes its row, so the date is then absent.
        assertFalse(store.hasStream(today));

        // Saved with true, yesterday's stream can be read back as a past stream, and deleting it
        // removes exactly one row.
        store.putStream(app().getDataController().getStream(yesterday), true);
        assertEquals(Arrays.asList(201, 202), ids(store.getPastStream(yesterday)));
        assertEquals(1, store.deleteStream(yesterday));
        assertFalse(store.hasStream(yesterday));
    }

    @Test
    public void readMarksAreKeptOnceEachNewestFirst() throws Exception {
        AppDataStore store = app().getAppDataStore();
        // Marking id 0 adds nothing: only three marks remain at the end.
        store.putReadMark(0);
        store.putReadMark(301);
        // The short sleeps give each group of marks a later time, so that the newest-first order
        // is decidable.
        Thread.sleep(5);
        store.putReadMarks(Arrays.asList("302", "303"));
        Thread.sleep(5);
        // Marking 301 again moves it to the front without adding a fourth entry.
        store.putReadMark(301);

        List<Integer> marks = store.getReadMarksAll();
        assertEquals(3, marks.size());
        assertEquals(Integer.valueOf(301), marks.get(0));
        assertEquals(new HashSet<Integer>(Arrays.asList(301, 302, 303)), new HashSet<Integer>(marks));
    }

    private static List<Integer> ids(Stream stream) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Post post : stream.posts) {
            ids.add(post.id);
        }
        return ids;
    }
}
