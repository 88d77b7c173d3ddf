package com.talderex.daily;

import android.preference.PreferenceManager;

import com.mcxiaoke.bus.Bus;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.StateMachine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The application that tests and runs use: MainApp itself, except that its API key and secret
 * cannot be decrypted here (they are bound to the maker's signing certificate). The check stays in
 * force in MainApp; this test-scoped subclass hands back a made-up value that says it is one.
 * When the system property daily.customHost names the server stand-in, the developer settings
 * (developer mode and the custom API host) point the app at it before MainApp starts.
 */
public class TestApp extends MainApp {
    public static final String CUSTOM_HOST = "daily.customHost";

    @Override
    public void onCreate() {
        resetBus();
        String host = System.getProperty(CUSTOM_HOST);
        if (host != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(getString(R.string.sp_key_developer_mode), true)
                    .putString(getString(R.string.sp_api_custom_host_key), host).commit();
        }
        super.onCreate();
    }

    /**
     * Each test starts a new process: the bus, a static singleton that Robolectric does not reset,
     * starts empty, so the screens of earlier tests get no events; the process-wide state
     * (StateMachine: cold start, home visible...; DataHolder: promotion, streams...) starts anew.
     */
    private static void resetBus() {
        try {
            Field field = Bus.class.getDeclaredField("sDefault");
            field.setAccessible(true);
            field.set(null, null);
            renew(StateMachine.getInstance());
            renew(DataHolder.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the singleton's instance fields the values of a newly made instance. */
    private static void renew(Object singleton) throws ReflectiveOperationException {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field f : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(singleton, f.get(fresh));
            }
        }
    }

    @Override
    public String decrypt(String text) {
        return "made-up-test-value-not-a-real-key";
    }
}
