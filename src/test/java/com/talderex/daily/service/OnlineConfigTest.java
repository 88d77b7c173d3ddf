/*
 * Checks that starting the home screen fetches the online config from the test server, and that a
 * newer version rewrites the preferences it names and shows its dialog. The test sets the config,
 * checks the starting values, launches home, then waits for the update to land before reading the
 * results.
 */
package com.talderex.daily.service;

import android.app.AlertDialog;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.controller.PreferenceController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OnlineConfigTest extends AppTestBase {

    /**
     * Home asks for the online config; a newer version changes the preferences it names (its
     * own keys and plain preference keys) and shows the dialog it carries.
     */
    @Test
    public void newerConfigChangesNamedPreferences() {
        server.setConfig("{\"version\": 2, \"umeng_push\": false, \"sp_key_enable_pull_mode\": false,"
                + " \"pull_alarms\": [\"today 09:15:00\"],"
                + " \"alert_dialog\": {\"title\": \"Hello readers\", \"text\": \"A note\", \"button\": \"OK\"}}");
        PreferenceController pc = app().getPreferenceController();
        // Both flags start true, so a false value afterwards can only come from the config.
        assertTrue(pc.isUmengPushEnabled());
        assertTrue(pc.isEnablePullMode());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits on both the stored version and the pull-mode flag, since the update finishes later
        // than setup.
        assertTrue(waitFor(() -> pc.getOnlineConfigLastVersion() == 2 && !pc.isEnablePullMode(), 10000));
        assertFalse(pc.isUmengPushEnabled());
        // The stored alarm is expected to carry the server's current date in place of "today".
        assertEquals(Collections.singleton(server.today() + " 09:15:00"), pc.getPullNotificationAlarms());
        // The dialog may show after the preferences change, so it gets its own wait.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A note", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
