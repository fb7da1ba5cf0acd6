/*
 * Only strings are kept here; the SDK object also holds numbers and booleans.
 */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK 4.x (not served here).
 */
public final class ShareOpenGraphObject {
	private final Map<String, String> values;

	private ShareOpenGraphObject(Builder builder) {
		values = new HashMap<String, String>(builder.values);
	}

	public String getString(String key) {
		return values.get(key);
	}

	public static final class Builder {
		private final Map<String, String> values = new HashMap<String, String>();

		public Builder putString(String key, String value) {
			values.put(key, value);
			return this;
		}

		public ShareOpenGraphObject build() {
			return new ShareOpenGraphObject(this);
		}
	}
}
