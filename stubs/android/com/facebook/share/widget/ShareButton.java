package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): a plain button that shows its content in
 * the stand-in ShareDialog when clicked.
 */
public class ShareButton extends Button {
	private ShareContent shareContent;

	public ShareButton(Context context) {
		this(context, null);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Share");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareContent != null) {
					ShareDialog.getShown().add(shareContent);
				}
			}
		});
	}

	public ShareContent getShareContent() {
		return shareContent;
	}

	public void setShareContent(ShareContent shareContent) {
		this.shareContent = shareContent;
	}
}
