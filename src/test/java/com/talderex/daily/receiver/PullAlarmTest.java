package com.talderex.daily.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.common.AppIntents;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PullAlarmTest extends AppTestBase {

    @Test
    public void pullAlarmPostsTheNewMessageOnce() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class).setAction(AppIntents.ACTION_ALARM_PULL_MESSAGE));
        assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        System.out.println("LOG " + server.log());
    }
}
