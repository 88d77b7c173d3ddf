package com.talderex.daily.util;

import android.util.Patterns;

public final class PatternUtils {

    private PatternUtils() {
    }

    /**
     * False for null or for text that is not one whole e-mail address.
     */
    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
