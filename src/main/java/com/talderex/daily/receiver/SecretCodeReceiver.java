/*
 * Toggles developer mode each time its broadcast arrives, storing the new value through the app's
 * PreferenceController.
 */
package com.talderex.daily.receiver;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.MainApp;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class SecretCodeReceiver extends BaseBroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
        LogUtils.v("onReceive() " + StringUtils.toString(intent));
        final PreferenceController pc = MainApp.get(context)
                .getPreferenceController();
        // old is the value before the toggle, so showDebug runs only when the mode has just been
        // switched on; switching it off shows nothing.
        final boolean old = pc.isDeveloperMode();
        pc.setDeveloperMode(!old);
        if (!old) {
            UIUtils.showDebug(context);
        }
	}
}
