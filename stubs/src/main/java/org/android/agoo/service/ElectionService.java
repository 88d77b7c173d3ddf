package org.android.agoo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Alibaba agoo service of this name used by the Umeng push SDK (not served by any
 * registry). The app only enables and disables it as a manifest component, so it does nothing.
 */
public class ElectionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
