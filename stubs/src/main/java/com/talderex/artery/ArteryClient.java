package com.talderex.artery;

import android.content.Context;

/**
 * Stand-in for the maker's older push client (package com.talderex.artery, not in this tree and
 * served by no registry): only the members util/PushUtils calls. Starting and stopping do nothing.
 */
public class ArteryClient {

    public static void start(Context context) {
    }

    public static void stop(Context context) {
    }
}
