package com.talderex.daily;

import android.preference.PreferenceManager;

import com.mcxiaoke.bus.Bus;

import java.lang.reflect.Field;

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
     * starts empty, so the screens of earlier tests get no events.
     */
    private static void resetBus() {
        try {
            Field field = Bus.class.getDeclaredField("sDefault");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decrypt(String text) {
        return "made-up-test-value-not-a-real-key";
    }
}
