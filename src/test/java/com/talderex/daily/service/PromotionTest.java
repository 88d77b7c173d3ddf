package com.talderex.daily.service;

import android.app.Activity;
import android.view.View;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class PromotionTest extends AppTestBase {

    /** The running promotion shows in the header of today's stream once its image is loaded. */
    @Test
    public void promotionShowsInTodaysStreamHeader() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(waitFor(() -> home.findViewById(R.id.promotion_layout).getVisibility() == View.VISIBLE, 10000));
        System.out.println("SCREEN " + screenText(home));
        System.out.println("LOG " + server.log());
    }
}
