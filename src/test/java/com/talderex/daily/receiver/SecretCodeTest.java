package com.talderex.daily.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.app.DebugActivity;
import com.talderex.daily.controller.PreferenceController;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SecretCodeTest extends AppTestBase {

    /** The dialer's secret code turns developer mode on and opens the debug screen; again, off. */
    @Test
    public void secretCodeTogglesDeveloperMode() {
        PreferenceController pc = app().getPreferenceController();
        pc.setDeveloperMode(false);
        dial();
        assertTrue(pc.isDeveloperMode());
        assertEquals(DebugActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        dial();
        assertFalse(pc.isDeveloperMode());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Hands the dialer's broadcast to the receivers the manifest names for it, as the system does. */
    private static void dial() {
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://32459"));
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(code)) {
            receiver.onReceive(app(), code);
        }
        idle();
    }
}
