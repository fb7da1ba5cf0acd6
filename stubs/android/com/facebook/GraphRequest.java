/*
 * Answers the me-request from the token's stored profile, without the network call the Facebook
 * SDK makes. A null token or a JSONException gives a null object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): the me-request answers, on the main
 * thread, with the token's test profile, limited to the "fields" parameter when one is set.
 */
public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public final Bundle getParameters() {
		return parameters;
	}

	public final void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject object = me();
				callback.onCompleted(object, new GraphResponse(object));
			}
		});
	}

	private JSONObject me() {
		if (accessToken == null) {
			return null;
		}
		String fields = parameters.getString("fields");
		if (fields == null) {
			return accessToken.profile;
		}
		JSONObject object = new JSONObject();
		try {
			for (String field : fields.split(",")) {
				if (accessToken.profile.has(field.trim())) {
					object.put(field.trim(), accessToken.profile.get(field.trim()));
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return object;
	}
}
