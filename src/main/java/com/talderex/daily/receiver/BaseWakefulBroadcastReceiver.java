/*
 * Declares a package-private abstract base for the app's wakeful broadcast receivers. It adds
 * nothing to WakefulBroadcastReceiver.
 */
package com.talderex.daily.receiver;

import android.support.v4.content.WakefulBroadcastReceiver;

abstract class BaseWakefulBroadcastReceiver extends WakefulBroadcastReceiver {
}
