package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services ads (not served here).
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
