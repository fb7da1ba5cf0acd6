package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library (gcm.jar), which is not served. Registering makes up a
 * registration id instead of asking Google and broadcasts it to the app's GCMBroadcastReceiver,
 * as Google does; the id and the on-server flag are kept in SharedPreferences as the library does.
 */
public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Every device can register here. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is not read here. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		send(context, GCMBaseIntentService.EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID());
	}

	public static void unregister(Context context) {
		send(context, GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
	}

	/** The registration answer, to the app's own receiver only. */
	private static void send(Context context, String key, String value) {
		context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra(key, value));
	}

	static void setRegistrationId(Context context, String id) {
		prefs(context).edit().putString(KEY_REG_ID, id).commit();
	}

	/** "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}
}
