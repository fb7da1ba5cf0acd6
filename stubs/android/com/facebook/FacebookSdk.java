package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): no network, nothing to set up.
 */
public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}
}
