package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's receiver (gcm.jar is not served). It takes the
 * registration and message broadcasts and hands each to the app's service, named
 * {@code <app package>.GCMIntentService}.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, context.getPackageName() + ".GCMIntentService");
	}
}
