/*
 * String constants for push messaging: a sender ID, a server API method name, message payload keys
 * and a log tag.
 */
package com.drariza.gcm;

public class Constants {

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String GCM_API_GCM = "RegisterGCMToken";

	public static final String GCM_MSG = "message";
	public static final String GCM_TYPE = "type";
	public static final String GCM_KEYID = "keyid";
	public static final String GCM_TAG = "GNC-GMC";
	
}
