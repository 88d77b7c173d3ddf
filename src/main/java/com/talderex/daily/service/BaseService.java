/*
 * Base service that gives subclasses the application object cast to MainApp.
 */
package com.talderex.daily.service;

import android.app.Service;

import com.talderex.daily.MainApp;

abstract class BaseService extends Service {

	protected final MainApp getApp() {
		return (MainApp) getApplication();
	}
}
