/*
 * Base for the app's intent services. It drops null intents, passes every other intent to
 * onHandleIntentSafe, and then releases any wake lock that came with it. getApp gives subclasses
 * the application object cast to MainApp.
 */
package com.talderex.daily.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talderex.daily.MainApp;
import com.mcxiaoke.bus.Bus;

abstract class BaseIntentService extends IntentService {
	public static final boolean DEBUG = false;
	public static final String BASE_TAG = BaseIntentService.class
			.getSimpleName();

	public BaseIntentService(String name) {
		super(name);
	}

	protected final MainApp getApp() {
		return (MainApp) getApplication();
	}

	/**
	 * Static, so code outside a service instance can post to the default bus as well.
	 */
	public static void postEvent(Object event) {
		Bus.getDefault().post(event);
	}

	protected abstract void onHandleIntentSafe(final Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent != null) {
			onHandleIntentSafe(intent);
			// Runs only after the handler returns, so a wake lock taken by a
			// WakefulBroadcastReceiver stays held for the whole job; for intents not started that
			// way it does nothing and returns false.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
