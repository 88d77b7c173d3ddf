/*
 * Sends the pull alarm to AlarmReceiver and checks, through the notification shadow and the test
 * server's log, that the server's newest message is notified once and that a repeated pull adds
 * nothing.
 */
package com.talderex.daily.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.common.AppIntents;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PullAlarmTest extends AppTestBase {

    private static long pulls() {
        // Counts the server's requests for the latest notification, one per pull.
        return server.log().stream().filter(l -> l.contains("/api/notifications/latest")).count();
    }

    /** The pull alarm fetches the server's newest message; a post message is notified once. */
    @Test
    public void pullAlarmPostsNewMessageOnceAndRepeatedPullPostsNone() {
        server.add("messages", "{\"push_id\": \"m-pull\", \"type\": 1001, \"id\": 302, \"title\": \"New today\","
                + " \"text\": \"Bread without a mixer\", \"time\": \"today 10:00:00\"}");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // An explicit intent, so only AlarmReceiver receives the pull action.
        Intent alarm = new Intent(app(), AlarmReceiver.class).setAction(AppIntents.ACTION_ALARM_PULL_MESSAGE);

        app().sendBroadcast(alarm);
        assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New today", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's intent must open the app as from a push, carrying the message with id
        // 302.
        assertTrue(open.getBooleanExtra(AppIntents.EXTRA_PUSH, false));
        assertEquals(302, ((DailyMessage) open.getParcelableExtra(AppIntents.EXTRA_DATA)).id);

        // the same message again: once both services have let their wake locks go, nothing new
        app().sendBroadcast(alarm);
        // Two pulls and a released wake lock show the second pull has finished, so the unchanged
        // count is final.
        assertTrue(waitFor(() -> pulls() == 2 && !ShadowPowerManager.getLatestWakeLock().isHeld(), 10000));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
