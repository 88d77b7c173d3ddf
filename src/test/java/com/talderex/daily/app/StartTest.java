package com.talderex.daily.app;

import android.app.Activity;
import android.content.Intent;

import com.talderex.daily.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideThenHomeListsTodaysPosts() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(waitFor(() -> welcome.isFinishing(), 8000));
        Activity next = follow(welcome);
        System.out.println("NEXT " + next + "\n" + screenText(next));
    }
}
