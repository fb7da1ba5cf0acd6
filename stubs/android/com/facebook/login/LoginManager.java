package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK 4.x (not served here). Nobody is signed in to Facebook unless a
 * test (or the start example) calls signInForTest: until then a login is cancelled. With a
 * profile signed in, a login succeeds with a token for it. The result goes, on the main thread,
 * to the callback registered last.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private static JSONObject signedInProfile;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * The Facebook account on this device, as Graph me JSON (id, name, email, age_range); null for
	 * none.
	 */
	public static void signInForTest(JSONObject profile) {
		signedInProfile = profile;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Fragment fragment, final Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (signedInProfile == null) {
					callback.onCancel();
					return;
				}
				AccessToken token = new AccessToken(signedInProfile);
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token, new HashSet<String>(permissions)));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
