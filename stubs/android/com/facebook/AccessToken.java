package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): the token of a signed-in test profile
 * (see LoginManager.signInForTest), which the Graph me-request answers with.
 */
public final class AccessToken {
	private static AccessToken currentAccessToken;

	final JSONObject profile;

	public AccessToken(JSONObject profile) {
		this.profile = profile;
	}

	public String getToken() {
		return "test-token-" + getUserId();
	}

	public String getUserId() {
		return profile.optString("id");
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}
}
