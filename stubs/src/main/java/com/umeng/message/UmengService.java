package com.umeng.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Umeng push SDK service of this name (not served by any registry). The app only
 * enables and disables it as a manifest component (its push on/off switch), so it does nothing.
 */
public class UmengService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
