package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK 4.x (not served here). The stand-in dialogs report to their
 * callbacks themselves, so no activity result is waited for here.
 */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
