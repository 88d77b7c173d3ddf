package com.talderex.daily.service;

import android.app.Activity;
import android.view.View;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.controller.DataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PromotionTest extends AppTestBase {

    /**
     * Home asks for the running promotion; it shows in the header of today's stream (with the ad
     * flag and close button its data asks for) once its image is loaded. Closing it hides it and
     * keeps its id, so the same promotion is not offered again.
     */
    @Test
    public void promotionShowsInTodaysStreamHeaderUntilClosed() {
        // a worker of an earlier test (same JVM) may have left its promotion in the holder
        DataHolder.getInstance().setPromotion(null);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(waitFor(() -> home.findViewById(R.id.promotion_layout).getVisibility() == View.VISIBLE, 10000));
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/api/promotion 200")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.promotion_flag).getVisibility());

        home.findViewById(R.id.promotion_close).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.promotion_layout).getVisibility());
        assertEquals(1, app().getPreferenceController().getLastPromotionId());
    }
}
