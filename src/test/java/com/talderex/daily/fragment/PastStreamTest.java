package com.talderex.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.StartTest;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static com.talderex.daily.app.ReaderTest.card;
import static com.talderex.daily.app.ReaderTest.textView;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Past days: the footer of today's stream opens them; scrolling down goes back a day at a time.
 * A small screen, so that a day's posts fill it and the user scrolls.
 */
@Config(qualifiers = "w320dp-h320dp")
public class PastStreamTest extends AppTestBase {

    @Test
    public void pastDaysListEarlierDatesUnderTheirDateHeaders() {
        app().getPreferenceController().saveShowNewbieGuide(false);
        HomeActivity home = (HomeActivity) StartTest.launch();
        RecyclerView today = home.findViewById(R.id.list);
        // the footer button at the end of today's posts
        assertTrue(waitFor(() -> {
            today.scrollBy(0, 1000);
            return screenText(home).contains("Past issues");
        }, 10000));
        textView(card(today, "Past issues"), "Past issues").performClick();
        assertTrue(waitFor(() -> StartTest.page(home) instanceof PastStreamFragment
                && screenText(home).contains("The ferry that waits"), 10000));
        assertFalse(screenText(home).contains("Bread without a mixer"));

        RecyclerView list = StartTest.page(home).getView().findViewById(R.id.list);
        LocalDate day = LocalDate.parse(server.today());
        assertTrue(header(list, "The ferry that waits").startsWith(dayText(day.minusDays(1))));
        // the user scrolls down: the day before comes in under its own header
        assertTrue(waitFor(() -> {
            list.scrollBy(0, 1000);
            return screenText(home).contains("Maps drawn by hand");
        }, 10000));
        assertTrue(header(list, "Maps drawn by hand").startsWith(dayText(day.minusDays(2))));
        // the days of the last week are cached for the next visit
        assertNotNull(app().getCacheController().getStream(day.minusDays(1).toString()));
    }

    private static String dayText(LocalDate day) {
        return day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
    }

    /** The text of the sticky date header above the card with the title. */
    private static String header(RecyclerView list, String title) {
        StickyRecyclerHeadersDecoration headers = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof StickyRecyclerHeadersDecoration) {
                headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(i);
            }
        }
        int position = list.getChildAdapterPosition(card(list, title));
        View header = headers.getHeaderView(list, position);
        return String.valueOf(((TextView) header.findViewById(android.R.id.text1)).getText());
    }
}
