/*
 * Runs the app's MQTT push end to end against an in-process moquette broker on a free local port.
 * startBroker starts the broker once per class, records each subscription through an intercept
 * handler, points the push client at the broker through the push.server.uri system property and
 * connects a separate publisher client; stopBroker undoes all three. startHomeAndPush launches
 * Home and waits until the device's client subscribes to the app's topic. publish sends a message
 * on that topic and waits until MessageReceiver has finished the broadcast that the push service
 * made of it. The tests then check notifications, the opened reader and a remote stop of the
 * connection.
 */
package com.talderex.daily.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.HomeActivity;
import com.talderex.daily.app.PageNavActivity;
import com.talderex.daily.app.WelcomeActivity;
import com.talderex.daily.receiver.MessageReceiver;
import com.talderex.daily.view.PageSwitcher;
import com.talderex.daily.view.WebPageView;
import com.talderex.push.PushClient;
import com.talderex.push.internal.IntentHandler;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own push over MQTT, against a broker (moquette) started here on this machine; the
 * push client is pointed at it by its setting (system property push.server.uri).
 */
public class PushTest extends AppTestBase {
    /**
     * Shared by all tests in the class: set in startBroker and closed in stopBroker.
     */
    static Server broker;
    static MqttClient publisher;
    /** "clientId topic" of each subscription the broker took. */
    static final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

    @BeforeClass
    public static void startBroker() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // broker can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // Only the plain TCP listener is opened, anonymous clients are allowed and nothing is
        // persisted, so each class run starts with an empty broker.
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(config));
        // Records each subscription the broker accepts as the client id, a space, then the topic
        // filter, which is the form startHomeAndPush looks for.
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "PushTest";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.add(msg.getClientID() + " " + msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
        // Set before any test builds an activity, so the push client takes this broker's address
        // when the push starts.
        System.setProperty("push.server.uri", "tcp://127.0.0.1:" + port);
        // The publisher is a separate client with a fixed id and in-memory persistence; tests
        // publish through it as the server side would.
        publisher = new MqttClient("tcp://127.0.0.1:" + port, "test-publisher", new MemoryPersistence());
        publisher.connect();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        publisher.disconnect();
        broker.stopServer();
        // Clearing the property keeps later test classes from aiming at the stopped broker.
        System.clearProperty("push.server.uri");
    }

    /** Home starts the push; returns once the app's push service listens on the app's topic. */
    static ActivityController<HomeActivity> startHomeAndPush() {
        // setup runs the full create, start and resume sequence; the wait then needs a recorded
        // subscription of this device's id to the com.talderex.daily topic.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(waitFor(() -> subscriptions.contains(
                PushClient.getInstance(app()).getDeviceId() + " com.talderex.daily"), 15000));
        return home;
    }

    /**
     * Publishes on the app's topic and waits until MessageReceiver has had the message that the
     * push service handed on: Robolectric mixes up ordered broadcasts to one receiver that are in
     * flight together, which a device does not.
     */
    static void publish(String text) throws Exception {
        // Needs a MessageReceiver registered with the app, as after startHomeAndPush; if several
        // are registered, the last one found is used.
        BroadcastReceiver receiver = null;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof MessageReceiver) {
                receiver = wrapper.getBroadcastReceiver();
            }
        }
        BroadcastReceiver messageReceiver = receiver;
        // The pending result from before the publish marks the previous broadcast, so the wait
        // only succeeds on a newer one.
        BroadcastReceiver.PendingResult before = messageReceiver.getPendingResult();
        // QoS 1 delivers the message at least once; not retained means it is not replayed to later
        // subscribers.
        publisher.publish("com.talderex.daily", text.getBytes(StandardCharsets.UTF_8), 1, false);
        assertTrue(waitFor(() -> {
            BroadcastReceiver.PendingResult now = messageReceiver.getPendingResult();
            // A done future means the receiver's broadcast has completed, so the next publish
            // cannot overlap it.
            return now != null && now != before
                    && ((ShadowBroadcastPendingResult) Shadow.extract(now)).getFuture().isDone();
        }, 10000));
    }

    @Test
    public void publishedPostMessageNotifiesOnceAndOpensThePost() throws Exception {
        // With Home stopped, no activity is in the foreground while the messages arrive.
        startHomeAndPush().pause().stop();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // nanoTime makes the message id new on each run.
        String id = "post-" + System.nanoTime();
        // Text that is not JSON and a message without a payload are sent first; the exact count
        // below proves that neither made a notification.
        publish("not a message");
        publish("{\"type\": \"message\", \"message\": {\"id\": \"no-payload-" + System.nanoTime() + "\"}}");
        publish("{\"type\": \"message\", \"message\": {\"id\": \"" + id + "\", \"payload\":"
                + " \"{\\\"type\\\": 1001, \\\"id\\\": 303, \\\"title\\\": \\\"Tonight\\\","
                + " \\\"text\\\": \\\"Street lights at three a.m.\\\"}\"}}");
        assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().size() >= 1, 10000));
        // Exactly one notification, made by the message with a payload and titled from that
        // payload.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tonight", shadowOf(n).getContentTitle().toString());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's intent starts the welcome screen, which finishes and hands on to the
        // reader.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
        assertTrue(waitFor(welcome::isFinishing, 10000));
        Activity reader = follow(welcome);
        assertTrue(reader instanceof PageNavActivity);
        // what the reader's page script would show, as it reads it through the page's bridge
        assertTrue(waitFor(() -> reader.findViewById(R.id.page_switcher) != null, 10000));
        WebPageView web = ((PageSwitcher) reader.findViewById(R.id.page_switcher)).getWebView();
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        Method getContent = bridge.getClass().getMethod("getContent");
        getContent.setAccessible(true);
        // The checked text is not in the payload, so the reader loaded the post by its id;
        // getContent is invoked reflectively with access forced, so the call works whatever the
        // access of the bridge's class.
        assertTrue(String.valueOf(getContent.invoke(bridge)).contains("Sodium orange, then the new white ones."));
    }

    @Test
    public void stopControlIntentDisconnectsThePush() {
        startHomeAndPush();
        String deviceId = PushClient.getInstance(app()).getDeviceId();
        // The device's client id on the broker is its push device id, so its connection can be
        // found in the list of connected clients.
        assertTrue(broker.listConnectedClients().stream().anyMatch(c -> deviceId.equals(c.getClientID())));
        // A custom STOP intent handed to the push client must end its broker connection, which the
        // wait checks on the broker's client list.
        PushClient.getInstance(app()).sendIntent(IntentHandler.createCustomIntent(app(),
                "com.talderex.artery.action.STOP", 210, "com.example.otherapp", "1.0", 1));
        assertTrue(waitFor(() -> broker.listConnectedClients().stream()
                .noneMatch(c -> deviceId.equals(c.getClientID())), 10000));
    }
}
