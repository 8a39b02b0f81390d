/*
 * Stores the running Application in a static field when the process starts, so code given no
 * Context, such as sendNotification, can still reach the app's resources.
 */
package com.app.wheresmyfriend;

import android.app.Application;
import android.util.Log;

/**
 * The application the manifest names. trackEvent stands in for the analytics service, which is
 * not rebuilt here: it writes each event to the log.
 */
public class Controller extends Application {

	/**
	 * Null until onCreate has run; getInstance returns it without checking.
	 */
	private static Controller instance;

	public static Controller getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void trackEvent(String category, String action, String label) {
		Log.i("Controller", "event " + category + " / " + action + " / " + label);
	}
}
