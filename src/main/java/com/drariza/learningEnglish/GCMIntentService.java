/*
 * Handles the GCM client library's callbacks: registration and unregistration are passed on to
 * ServerUtilities, a push message turns into a notification, and errors are only logged. The
 * notification carries the push's key, text and type as a NotificationInfo extra for
 * SplashActivity.
 */
package com.drariza.learningEnglish;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.drariza.entities.NotificationInfo;
import com.drariza.gcm.Constants;
import com.drariza.gcm.ServerUtilities;
import com.drariza.untils.AppPreferences;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Started by the GCM library for a registration and for a push message. The registration id is
 * kept as DEVICEID, which the register page sends; a message shows a notification whose tap
 * starts SplashActivity with the topic of its keyid.
 */
public class GCMIntentService extends GCMBaseIntentService {
	AppPreferences appPref=new AppPreferences();

	public GCMIntentService() {
		// The sender ID given to the superclass decides which sender's messages this service
		// receives.
		super(Constants.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		appPref.saveSharedPref(context, AppPreferences.Keys.DEVICEID.getVal(), registrationId);
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message=intent.getStringExtra(Constants.GCM_MSG);
		Bundle b = new Bundle();
		// The three values are read from the intent by the GCM constant keys; a missing key gives
		// null in that slot.
		b.putSerializable("NotificationInfo", new NotificationInfo(intent.getStringExtra(Constants.GCM_KEYID), message, intent.getStringExtra(Constants.GCM_TYPE)));
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		notificationIntent.putExtras(b);
		// Needed because the activity is started from outside any activity's task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap always opens the topic of the latest push.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle("English Podcast")
			.setAutoCancel(true)
			.setContentText(message)
			.setWhen(System.currentTimeMillis())
			.setContentIntent(contentIntent);
		// The notification id is fixed at 1, so a new push replaces the one still showing instead
		// of adding another.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 0 is the update notice's
		notificationManager.notify(1,mBuilder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Failures are only logged; nothing here retries or tells the user.
		Log.e(Constants.GCM_TAG, "GCM error: " + errorId);
	}
}
