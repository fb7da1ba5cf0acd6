/*
 * The builder lacks the SDK's inherited ShareContent setters, such as setContentUrl.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK 4.x (not served here).
 */
public final class ShareOpenGraphContent extends ShareContent {
	private final ShareOpenGraphAction action;
	private final String previewPropertyName;

	private ShareOpenGraphContent(Builder builder) {
		action = builder.action;
		previewPropertyName = builder.previewPropertyName;
	}

	public ShareOpenGraphAction getAction() {
		return action;
	}

	public String getPreviewPropertyName() {
		return previewPropertyName;
	}

	public static final class Builder {
		private ShareOpenGraphAction action;
		private String previewPropertyName;

		public Builder setAction(ShareOpenGraphAction action) {
			this.action = action;
			return this;
		}

		public Builder setPreviewPropertyName(String previewPropertyName) {
			this.previewPropertyName = previewPropertyName;
			return this;
		}

		public ShareOpenGraphContent build() {
			return new ShareOpenGraphContent(this);
		}
	}
}
