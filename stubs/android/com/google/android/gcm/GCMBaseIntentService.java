/*
 * Sender ids are ignored, and a registration error goes straight to onError, whereas the GCM
 * library first retries SERVICE_NOT_AVAILABLE with backoff through onRecoverableError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's base service (gcm.jar is not served). It keeps or clears
 * the registration id that a registration broadcast carries, then calls the app's own handlers.
 */
public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra(EXTRA_ERROR) != null) {
				onError(context, intent.getStringExtra(EXTRA_ERROR));
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else {
				String id = intent.getStringExtra(EXTRA_REGISTRATION_ID);
				GCMRegistrar.setRegistrationId(context, id);
				onRegistered(context, id);
			}
		}
	}

	static void runIntentInService(Context context, Intent intent, String className) {
		context.startService(new Intent(intent).setClassName(context, className));
	}
}
