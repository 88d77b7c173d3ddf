package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK entry class (not served by any registry): only the member this app
 * calls. It keeps the kits it is given and starts nothing.
 */
public class Fabric {
    private static Fabric sInstance;

    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(kits);
        return sInstance;
    }
}
