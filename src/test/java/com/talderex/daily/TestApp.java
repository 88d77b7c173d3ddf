package com.talderex.daily;

/**
 * The application that tests and runs use: MainApp itself, except that its API key and secret
 * cannot be decrypted here (they are bound to the maker's signing certificate). The check stays in
 * force in MainApp; this test-scoped subclass hands back a made-up value that says it is one.
 */
public class TestApp extends MainApp {
    @Override
    public String decrypt(String text) {
        return "made-up-test-value-not-a-real-key";
    }
}
