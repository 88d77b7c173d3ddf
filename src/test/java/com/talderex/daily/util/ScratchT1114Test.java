package com.talderex.daily.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.*;
import com.talderex.daily.fragment.SettingsFragment;
import com.talderex.daily.receiver.SecretCodeReceiver;
import com.talderex.daily.weibo.AccessTokenKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class ScratchT1114Test extends AppTestBase {
    SettingsActivity a;
    Preference p(SettingsFragment f, int k) { return f.findPreference(a.getString(k)); }
    void click(SettingsFragment f, int k) { p(f, k).performClick(f.getPreferenceScreen()); idle(); }

    void step(String name, Runnable r) {
        try { r.run(); System.out.println("SMOKE OK " + name); }
        catch (Throwable t) { System.out.println("SMOKE FAIL " + name + " " + t); t.printStackTrace(System.out); }
    }

    @Test
    public void smoke() {
        a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        SettingsFragment f = (SettingsFragment) a.getFragmentManager().findFragmentById(R.id.container);
        step("home auto check", () -> {
            server.add("versions", "{\"version_code\": 178, \"version_name\": \"1.7.8\", \"url\": \"https://moment.talderex.com/download/app-178.apk\"}");
            Activity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
            System.out.println("homedialog " + waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("homedialog " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage() + " " + server.log());
        });
        if (true) return;
        step("dev off", () -> {
            System.out.println("devA " + app().isTestMode() + " " + app().getPreferenceController().isDeveloperMode());
            shadowOf(a).clickMenuItem(8100); idle();
            System.out.println("devB " + app().isTestMode() + " " + app().getPreferenceController().isDeveloperMode());
        });
        step("update download", () -> {
            server.add("versions", "{\"version_code\": 178, \"version_name\": \"1.7.8\", \"url\": \"https://moment.talderex.com/download/app-178.apk\"}");
            click(f, R.string.sp_version_check_key);
            waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            waitFor(() -> shadowOf(dm).getRequestCount() > 0, 5000);
            System.out.println("downloads " + shadowOf(dm).getRequestCount() + " " + (shadowOf(dm).getRequestCount() > 0 ? shadowOf(shadowOf(dm).getRequest(1)).getUri() : null));
            System.out.println("started " + shadowOf(app()).getNextStartedActivity());
        });
        if (true) return;
        step("about", () -> { click(f, R.string.sp_about_app_key); System.out.println(screenText(follow(a))); });
        step("weibo bind", () -> {
            ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
            lv.measure(1000, 5000); lv.layout(0, 0, 1000, 5000);
            View v = null;
            for (int i = 0; i < lv.getChildCount(); i++) { View c = lv.getChildAt(i).findViewById(R.id.account_weibo); if (c != null) v = c; }
            System.out.println("weibo icon " + v);
            v.performClick(); idle();
            System.out.println("bound " + AccessTokenKeeper.readAccessToken().getToken());
            v.performClick(); idle();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
            System.out.println("after unbind '" + AccessTokenKeeper.readAccessToken().getToken() + "' " + ShadowToast.getTextOfLatestToast());
        });
        step("font size", () -> {
            ListPreference l = (ListPreference) p(f, R.string.sp_content_font_size_key);
            l.getOnPreferenceChangeListener().onPreferenceChange(l, l.getEntryValues()[0].toString());
            System.out.println("font " + l.getSummary() + " pc=" + app().getPreferenceController().getContentFontSize());
        });
        step("custom host", () -> {
            EditTextPreference e = (EditTextPreference) p(f, R.string.sp_api_custom_host_key);
            e.getOnPreferenceChangeListener().onPreferenceChange(e, server.hostAndPort());
            System.out.println("host " + e.getSummary());
        });
        step("guide", () -> { click(f, R.string.sp_open_newbie_guide_key); System.out.println(follow(a)); });
        step("debug pref", () -> { click(f, R.string.sp_key_open_debug_ui); System.out.println(screenText(follow(a))); });
        step("offline pref", () -> { click(f, R.string.sp_offline_auto_key); click(f, R.string.sp_offline_one_click_key); });
        step("menu items", () -> {
            for (int id : new int[]{8001, 8002, 8003, 8004, 8005, 8006, 8007, 8009, 8200, 8000, 8008, 8100}) {
                shadowOf(a).clickMenuItem(id); idle();
                Intent n = shadowOf(a).getNextStartedActivity();
                System.out.println("menu " + id + " -> " + n);
                if (n != null && n.getComponent() != null && !n.getComponent().getClassName().endsWith("DebugActivity")) {
                    try { Robolectric.buildActivity((Class<Activity>) Class.forName(n.getComponent().getClassName()), n).setup(); } catch (Exception ex) { throw new RuntimeException(ex); }
                }
            }
            System.out.println("dev mode after " + app().isTestMode());
        });
        step("secret code", () -> {
            new SecretCodeReceiver().onReceive(app(), new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://32459")));
            System.out.println("dev " + app().isTestMode());
            Intent n = shadowOf(app()).getNextStartedActivity();
            System.out.println(" -> " + n);
            Activity d = Robolectric.buildActivity(DebugActivity.class, n).setup().get();
            System.out.println(screenText(d));
        });
        step("preview console", () -> {
            Activity pv = Robolectric.buildActivity(PreviewActivity.class, new Intent("com.talderex.daily", Uri.parse("https://moment.talderex.com/private/post/900"))).setup().get();
            waitFor(() -> screenText(pv).contains("id=900"), 10000);
            for (int id : new int[]{R.id.menu_review_html, R.id.menu_review_css, 7000, 7002, R.id.menu_switch_theme, R.id.menu_refresh_css, R.id.menu_refresh}) {
                shadowOf(pv).clickMenuItem(id); idle();
                Intent n = shadowOf(pv).getNextStartedActivity();
                if (n != null) { Activity c = Robolectric.buildActivity(ConsoleActivity.class, n).setup().get(); System.out.println("console " + id + ": " + screenText(c).substring(0, Math.min(200, screenText(c).length()))); }
                else System.out.println("menu " + id + " toast " + ShadowToast.getTextOfLatestToast());
            }
            waitFor(() -> false, 2000);
            System.out.println(server.log());
        });
        step("scanner", () -> {
            Activity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
            idle();
            shadowOf(h).clickMenuItem(R.id.menu_barcode);
            Activity s = follow(h);
            System.out.println("scanner " + s + "\n" + screenText(s));
        });
        step("webview", () -> {
            Activity w = Robolectric.buildActivity(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("com.talderex.daily.extra.URL", "https://example.org/x")).setup().get();
            android.webkit.WebView wv = (android.webkit.WebView) w.findViewById(R.id.webview);
            System.out.println("webview " + (wv == null ? null : shadowOf(wv).getLastLoadedUrl()));
            shadowOf(w).clickMenuItem(R.id.menu_copy); shadowOf(w).clickMenuItem(R.id.menu_refresh); shadowOf(w).clickMenuItem(R.id.menu_open);
            System.out.println("webview open -> " + shadowOf(w).getNextStartedActivity());
        });
    }
}
