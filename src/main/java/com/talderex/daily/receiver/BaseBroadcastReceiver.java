/*
 * Package-private common base for broadcast receivers that adds no members of its own.
 */
package com.talderex.daily.receiver;

import android.content.BroadcastReceiver;

abstract class BaseBroadcastReceiver extends BroadcastReceiver {

}
