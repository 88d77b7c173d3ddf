/*
 * Drives the settings screen under Robolectric and checks what each preference row shows or does.
 * Each test calls open first, which builds and sets up a SettingsActivity, runs pending work and
 * returns the SettingsFragment held in R.id.container. pref finds rows by the string resource that
 * holds their key, and click performs a row's click and idles again. Each test then checks the
 * effects on the app's controllers, on toasts and dialogs, on the activity a click started, or on
 * the test server's log and records. Waits on background work go through waitFor, with a time
 * limit.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.FeedBackActivity;
import com.talderex.daily.app.LicenseActivity;
import com.talderex.daily.app.SettingsActivity;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.push.UmengPush;
import com.talderex.daily.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTestBase {

    /**
     * Set by the latest open call; pref and click read strings through it, so open must run before
     * them.
     */
    private SettingsActivity mActivity;

    private SettingsFragment open() {
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs queued main-thread work, so the fragment is attached and its rows are filled before
        // it is looked up.
        idle();
        return (SettingsFragment) mActivity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Rows are found by their key string, so a row the fragment removed, such as the account
     * category when signed out, comes back null.
     */
    private Preference pref(SettingsFragment fragment, int key) {
        return fragment.findPreference(mActivity.getString(key));
    }

    /** Clicks the preference as its list row would. */
    private void click(SettingsFragment fragment, int key) {
        // Passing the preference screen makes the click act as a row click would: checkbox rows
        // flip their value and click listeners fire. idle then lets the resulting main-thread work
        // finish.
        pref(fragment, key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    @Test
    public void umengPushSwitchTogglesItsServices() {
        SettingsFragment fragment = open();
        click(fragment, R.string.sp_use_umeng_push_key); // on by default: off
        // The switch starts on, so the first click turns it off and the second turns it back on.
        assertFalse(UmengPush.isUmengPushEnabled(mActivity));
        click(fragment, R.string.sp_use_umeng_push_key);
        assertTrue(UmengPush.isUmengPushEnabled(mActivity));
    }

    @Test
    public void opensWithEveryPreferenceItFinds() {
        SettingsFragment fragment = open();
        // signed out: no account entry; developer mode (the tests' custom host): developer entries
        assertNull(pref(fragment, R.string.sp_account_category));
        assertNotNull(pref(fragment, R.string.sp_category_develop_key));
        // The custom host row shows the host and port the app is aimed at, here the test server's.
        assertEquals(server.hostAndPort(), pref(fragment, R.string.sp_api_custom_host_key).getSummary());
        ListPreference size = (ListPreference) pref(fragment, R.string.sp_content_font_size_key);
        // A list row's summary is the entry of its selected value.
        assertEquals(size.getEntry(), size.getSummary());
        // The about row shows the app's version name.
        assertEquals("1.7.7", pref(fragment, R.string.sp_about_app_key).getSummary());
        // Push starts checked, so the first click in the push switch test turns it off.
        assertTrue(((CheckBoxPreference) pref(fragment, R.string.sp_push_enabled_key)).isChecked());
    }

    @Test
    public void versionCheckShowsDialogOnlyForNewerVersion() {
        SettingsFragment fragment = open();
        // the server's version equals the app's 177
        click(fragment, R.string.sp_version_check_key);
        // With equal versions, the check only toasts that the app is up to date, and no dialog may
        // appear.
        assertTrue(waitFor(() -> mActivity.getString(R.string.version_check_already_latest_version)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(ShadowDialog.getLatestDialog());

        // A versions record with a higher version code makes the next check find a newer release.
        server.add("versions", "{\"version_code\": 178, \"version_name\": \"1.7.8\", \"title\": \"1.7.8\","
                + " \"url\": \"https://moment.talderex.com/download/app-178.apk\"}");
        click(fragment, R.string.sp_version_check_key);
        // The dialog appears once the background check returns, and its title must be the
        // version-check title string.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mActivity.getString(R.string.version_check_dialog_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // After the check, the row still shows its fixed summary string.
        assertEquals(mActivity.getString(R.string.sp_version_check_summary),
                pref(fragment, R.string.sp_version_check_key).getSummary());
    }

    @Test
    public void pushSwitchRegistersAndRemovesTheDevice() {
        SettingsFragment fragment = open();
        // The app's UDID is the key that the server's device map is checked against.
        String device = app().getUDID();
        PreferenceController pc = app().getPreferenceController();
        click(fragment, R.string.sp_push_enabled_key); // off: nothing registered yet
        click(fragment, R.string.sp_push_enabled_key); // on
        // Registration runs in the background, so the wait needs both the server's device entry
        // and the controller's registered flag.
        assertTrue(waitFor(() -> server.devices().containsKey(device) && pc.isPushServiceRegistered(), 10000));
        click(fragment, R.string.sp_push_enabled_key); // off
        // Turning push off must remove both again, and the checkbox must then read unchecked.
        assertTrue(waitFor(() -> !server.devices().containsKey(device) && !pc.isPushServiceRegistered(), 10000));
        assertFalse(((CheckBoxPreference) pref(fragment, R.string.sp_push_enabled_key)).isChecked());
    }

    @Test
    public void offlineRowStartsTheDownloadAndThenNamesItsTime() {
        SettingsFragment fragment = open();
        // The log size before the click marks where this test's requests start, so requests made
        // before it can't pass the check below.
        int before = server.log().size();
        click(fragment, R.string.sp_offline_one_click_key);
        // on mobile data: the dialog asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A last-update time above zero shows the download finished and recorded its time.
        assertTrue(waitFor(() -> app().getOfflineController().getLastUpdate() > 0, 15000));
        // Only requests made after the click are searched, and one of them must fetch a stream.
        assertTrue(server.log().subList(before, server.log().size()).stream()
                .anyMatch(l -> l.contains("/api/stream/")));

        // A newly opened fragment builds its summaries again, now with the recorded time formatted
        // into the summary format string.
        fragment = open();
        assertEquals(mActivity.getString(R.string.sp_offline_one_click_summary_format,
                DateUtils.formatDate(app().getOfflineController().getLastUpdate())),
                pref(fragment, R.string.sp_offline_one_click_key).getSummary());
    }

    @Test
    public void feedbackRefusesEmptyTextAndReachesTheServer() {
        SettingsFragment fragment = open();
        click(fragment, R.string.sp_send_feedback_key);
        // follow returns the activity that the click started, and it must be the feedback screen.
        Activity feedback = follow(mActivity);
        assertTrue(feedback instanceof FeedBackActivity);

        // Sending with the field empty must only show the input hint as a toast.
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        assertEquals(feedback.getString(R.string.feedback_input_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(android.R.id.edit)).setText("The font is too small");
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        // With text, sending finishes the screen, and the server then holds exactly one feedback
        // record whose content is the typed text.
        assertTrue(waitFor(() -> feedback.isFinishing(), 10000));
        assertEquals(1, server.records("feedback").size());
        assertEquals("The font is too small", server.records("feedback").get(0).get("content").getAsString());
    }

    @Test
    public void licencesScreenListsTheLibraries() {
        SettingsFragment fragment = open();
        click(fragment, R.string.sp_licenses_key);
        Activity licences = follow(mActivity);
        assertTrue(licences instanceof LicenseActivity);
        // screenText gathers the screen's text; it is also passed as the assertion message, so a
        // failure prints what the screen held.
        String text = screenText(licences);
        assertTrue(text, text.contains("Android Support Library\nCopyright (C) The Android Open Source Project."));
        assertTrue(text, text.contains("Android-PullToRefresh\nCopyright (C) Chris Banes."));
    }
}
