/*
 * onCreate sets the running flag, starts a HandlerThread and builds the MQTT client with this
 * service as its callback. Each start command queues connect() on that thread. connect() waits up
 * to 10 seconds for the link, subscribes, broadcasts the connection state and retries every 30
 * seconds until connected. Incoming messages are routed by the first segment of their topic and
 * skipped during the app's no-disturbing hours. Each one is broadcast, then counted for feedback.
 * onDestroy clears the queue and disconnects on the same thread before ending it.
 */
package com.talderex.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.talderex.push.PushClient;
import com.talderex.push.internal.Globals;
import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.model.PushMessage;
import com.talderex.push.mqtt.MqttConfig;
import com.talderex.push.utils.ArteryUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The push daemon. It keeps one MQTT connection to the push server, subscribes the topics of the
 * apps it serves ("<package>" and "<package>/<device id>") and hands each message to its app as
 * the ordered broadcast MESSAGE_RECEIVE. IntentHandler starts and stops it.
 */
public class PushService extends Service implements MqttCallback {
    private static final String TAG = "DPush-v210:" + PushService.class.getSimpleName();
    /**
     * The same 30-second delay applies both after a failed connect and after a lost connection.
     */
    private static final long RECONNECT_DELAY = 30 * 1000L;

    private HandlerThread mThread;
    private Handler mHandler;
    private MqttClient mClient;

    /**
     * One shared Runnable lets removeCallbacks() drop a pending retry before a new connect is
     * queued.
     */
    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // connectionLost() reads this flag to decide whether a reconnect should still be
        // scheduled.
        Globals.sServiceRunning = true;
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mClient = new MqttClient(this, new MqttConfig(this, this));
        Logger.v(TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.v(TAG, "onStartCommand() action=" + (intent == null ? null : intent.getAction()));
        // Removing first and then posting merges repeated starts into one connect, and replaces a
        // delayed retry with an immediate one.
        mHandler.removeCallbacks(mConnectTask);
        mHandler.post(mConnectTask);
        // START_STICKY lets the system restart the service with a null intent, which the log line
        // above allows for.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Globals.sServiceRunning = false;
        // Pending connects are dropped before the disconnect is queued, so none of them can run
        // after it.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                disconnect();
                // Quitting inside the same Runnable ends the thread only after the disconnect has
                // finished.
                mThread.quit();
            }
        });
        Logger.v(TAG, "onDestroy()");
    }

    // runs on mThread
    private void connect() {
        try {
            if (!mClient.isConnected()) {
                mClient.connect(PushClient.getInstance(this).getDeviceId());
                // connect() returns before the connection is made
                for (int i = 0; i < 100 && !mClient.isConnected(); i++) {
                    // At most 100 waits of 100 ms, about 10 seconds, before the state is checked
                    // again.
                    Thread.sleep(100);
                }
            }
            if (mClient.isConnected()) {
                // Subscribing happens on every start, even when already connected, so newly saved
                // app packages get their topics.
                mClient.subscribe(getTopics());
            }
        } catch (Exception e) {
            Logger.e(TAG, "connect() error:" + e);
        }
        // The state is broadcast after every attempt, whether it succeeded or failed.
        sendStatus();
        if (!mClient.isConnected()) {
            // Each failed attempt schedules the next one, so retries keep going until a connection
            // is made.
            mHandler.postDelayed(mConnectTask, RECONNECT_DELAY);
        }
    }

    // runs on mThread
    private void disconnect() {
        try {
            mClient.disconnect();
            // until the state is 3 (disconnected) or 4 (closed)
            for (int i = 0; i < 30 && mClient.getConnState() < 3; i++) {
                // The wait stops after 30 rounds of 100 ms, about 3 seconds.
                Thread.sleep(100);
            }
        } catch (Exception e) {
            Logger.e(TAG, "disconnect() error:" + e);
        }
        sendStatus();
    }

    private String[] getTopics() {
        String deviceId = PushClient.getInstance(this).getDeviceId();
        Set<String> packages = Settings.getInstance(this).getAppPackages();
        // The own package joins the set; duplicates fall away, and e.g. packages {a} plus own b
        // with device id d give topics a, a/d, b, b/d.
        packages.add(getPackageName());
        List<String> topics = new ArrayList<String>();
        for (String packageName : packages) {
            topics.add(packageName);
            topics.add(packageName + "/" + deviceId);
        }
        return topics.toArray(new String[topics.size()]);
    }

    private void sendStatus() {
        int status = mClient.getConnState();
        Logger.v(TAG, "sendStatus() " + ArteryUtils.getMessageByServiceStatus(status));
        Intent intent = IntentHandler.createIntent(this, "com.talderex.artery.action.STATUS_CHANGE");
        intent.putExtra("service_status", status);
        // Only receivers holding the CONTROL_SERVICE permission get the state.
        sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    // ------------ MqttCallback, on the MQTT client's thread

    @Override
    public void connectionLost(Throwable cause) {
        Logger.w(TAG, "connectionLost() cause=" + cause);
        // Once onDestroy has cleared the flag, a lost connection schedules no further retry.
        if (Globals.sServiceRunning) {
            mHandler.postDelayed(mConnectTask, RECONNECT_DELAY);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String raw = new String(message.getPayload(), "UTF-8");
        // The text before the first slash is the package name: "com.x/abc" and "com.x" both give
        // "com.x".
        String packageName = topic.split("/")[0];
        Logger.v(TAG, "messageArrived() topic=" + topic + " message=" + raw);
        Settings settings = Settings.getInstance(this);
        // A message in the no-disturbing hours is dropped before it is broadcast or counted for
        // feedback.
        if (settings.isNoDisturbing(packageName)) {
            Logger.v(TAG, "messageArrived() no disturbing time of " + packageName + ", dropped");
            return;
        }
        Intent intent = IntentHandler.createIntent(this, "com.talderex.artery.action.MESSAGE_RECEIVE");
        intent.putExtra("extra_message", raw);
        intent.putExtra("mqtt_topic", topic);
        // setPackage limits delivery to the target app; a saved receiver class makes the intent
        // explicit to that one receiver.
        intent.setPackage(packageName);
        String receiverClass = settings.getReceiverClass(packageName);
        if (!TextUtils.isEmpty(receiverClass)) {
            intent.setClassName(packageName, receiverClass);
        }
        // Sent as an ordered broadcast that only receivers holding RECEIVE_MESSAGE can get.
        sendOrderedBroadcast(intent, "com.talderex.artery.RECEIVE_MESSAGE");

        PushMessage pm = PushMessage.from(raw, topic);
        // Every broadcast message is counted, with its id, for the next feedback report.
        settings.addFeedbackMessage(pm == null ? null : pm.id);
        if (settings.needMessageFeedback()) {
            // The feedback request is passed the same extras that were broadcast to the app.
            BackgroundService.messageFeedback(this, pm == null ? null : pm.id, intent.getExtras());
        }
    }

    /**
     * Left empty because this service only subscribes.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // this service publishes nothing
    }
}
