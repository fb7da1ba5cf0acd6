/*
 * Only test devices are kept; the Play services builder also takes keywords and location.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services ads (not served here).
 */
public final class AdRequest {
	private final Set<String> testDevices;

	private AdRequest(Builder builder) {
		testDevices = builder.testDevices;
	}

	public Set<String> getTestDevices() {
		return testDevices;
	}

	public static final class Builder {
		private final Set<String> testDevices = new HashSet<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
