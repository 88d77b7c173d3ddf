package com.talderex.daily;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app as MainApp builds it against the server stand-in, started
 * from stubs/server/data/sample.json for each test class. Robolectric is the host: the helpers
 * below do the host's part (run the main looper, the services the app started, the activities
 * it started).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start(new File(System.getProperty("standin.data", "stubs/server/data/sample.json")));
        server.startTls(new File(System.getProperty("buildDir", "target"), "standin-tls"));
        System.setProperty(TestApp.CUSTOM_HOST, server.hostAndPort());
        // the push client's broker setting: this machine (a push test starts a broker there)
        if (System.getProperty("push.server.uri") == null) {
            System.setProperty("push.server.uri", "tcp://127.0.0.1:1883");
        }
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    protected static MainApp app() {
        return MainApp.get();
    }

    /** Signs in as LoginActivity does: TaskController.doLogin, then the account becomes the active one. */
    protected static void login(String name, String password) {
        app().getTaskController().doLogin(name, password,
                new com.mcxiaoke.next.task.SimpleTaskCallback<com.talderex.daily.account.AccountInfo>() {
                    @Override
                    public void onTaskSuccess(com.talderex.daily.account.AccountInfo account, android.os.Bundle extras) {
                        app().getAccountController().addAccount(account, true);
                    }
                }, AppTestBase.class);
        if (!waitFor(() -> app().isLogin(), 10000)) {
            throw new AssertionError("login failed: " + name);
        }
    }

    /**
     * Runs the main looper and the services the app started, until the condition holds. The
     * looper's clock moves on with the real time spent waiting, as a device's would.
     */
    protected static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs what is due on the main looper and starts each service the app asked for; a service
     * the app stopped (stopService) is destroyed.
     */
    @SuppressWarnings("unchecked")
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                        intent.getComponent().getClassName());
                started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            for (Iterator<ServiceController<? extends Service>> it = started.iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> service = it.next();
                if (service.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    service.destroy();
                    it.remove();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The services idle() started, until they are stopped. */
    private static final List<ServiceController<? extends Service>> started = new ArrayList<>();

    /**
     * The test's process ends: the services it started are destroyed, so their threads and
     * connections (the push service's reconnects, say) do not run on into later tests.
     */
    @After
    public void destroyServices() {
        for (ServiceController<? extends Service> service : started) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                // it ends all the same
            }
        }
        started.clear();
        // as a process ends: the intent services' workers finish before the next test's app starts
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && t.getName().startsWith("IntentService["))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of every shown TextView of the activity's window, one per line. */
    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
