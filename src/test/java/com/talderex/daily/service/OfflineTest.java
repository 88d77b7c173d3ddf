package com.talderex.daily.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends AppTestBase {

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }
    static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView f = findWeb(((ViewGroup) v).getChildAt(i)); if (f != null) return f; }
        return null;
    }

    @Test
    public void oneClickOfflineStoresPostsThatOpenWithoutServer() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = c.get();
        waitFor(() -> false, 2000);
        home.findViewById(R.id.menu_item_offline).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> app().getOfflineController().isRunning(), 5000));
        assertTrue(waitFor(() -> !app().getOfflineController().isRunning(), 10000));
        System.out.println("STATUS " + app().getOfflineController().getStatus());
        System.out.println("LOG " + server.log());
        server.shutdown();
        c.pause().stop().destroy();
        idle();
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> false, 3000);
        System.out.println("SCREEN2 " + screenText(again));
        View item = find(again.getWindow().getDecorView(), "A morning on the old canal path");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        Activity reader = follow(again);
        waitFor(() -> false, 3000);
        System.out.println("READER " + reader + " " + screenText(reader));
        WebView web = findWeb(reader.getWindow().getDecorView());
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        java.lang.reflect.Method getContent = bridge.getClass().getMethod("getContent");
        getContent.setAccessible(true);
        String html = (String) getContent.invoke(bridge);
        System.out.println("HTML " + html);
        java.lang.reflect.Method ready = bridge.getClass().getMethod("onWebReady");
        ready.setAccessible(true);
        ready.invoke(bridge);
        waitFor(() -> false, 3000);
        System.out.println("URL2 " + shadowOf(web).getLastLoadedUrl());
        System.out.println("WEB " + (shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data) + " URL " + shadowOf(web).getLastLoadedUrl());
    }
}
