package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): nothing reaches Facebook; an invite is
 * kept for a test to read (getShown, oldest first) and, on the main thread, reported sent to the
 * callback registered on the dialog that shows it.
 */
public class AppInviteDialog {
	private static final List<AppInviteContent> shown = new ArrayList<AppInviteContent>();
	private FacebookCallback<Result> callback;

	public static final class Result {
		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent appInviteContent) {
		new AppInviteDialog(activity).show(appInviteContent);
	}

	public void show(AppInviteContent appInviteContent) {
		shown.add(appInviteContent);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(new Result(new Bundle()));
				}
			}
		});
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public static List<AppInviteContent> getShown() {
		return shown;
	}
}
