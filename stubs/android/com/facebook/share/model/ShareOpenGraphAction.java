package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK 4.x (not served here).
 */
public final class ShareOpenGraphAction {
	private final String actionType;
	private final Map<String, Object> values;

	private ShareOpenGraphAction(Builder builder) {
		actionType = builder.actionType;
		values = new HashMap<String, Object>(builder.values);
	}

	public String getActionType() {
		return actionType;
	}

	/**
	 * A non-String value throws ClassCastException in this stub, where the SDK's Bundle-backed
	 * getter gives null.
	 */
	public String getString(String key) {
		return (String) values.get(key);
	}

	public ShareOpenGraphObject getObject(String key) {
		return (ShareOpenGraphObject) values.get(key);
	}

	public static final class Builder {
		private String actionType;
		private final Map<String, Object> values = new HashMap<String, Object>();

		public Builder setActionType(String actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder putString(String key, String value) {
			values.put(key, value);
			return this;
		}

		public Builder putObject(String key, ShareOpenGraphObject value) {
			values.put(key, value);
			return this;
		}

		public ShareOpenGraphAction build() {
			return new ShareOpenGraphAction(this);
		}
	}
}
