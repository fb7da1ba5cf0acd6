package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): nothing reaches Facebook; what was shown
 * is kept for a test to read (getShown, oldest first).
 */
public class ShareDialog {
	private static final List<ShareContent> shown = new ArrayList<ShareContent>();

	public static void show(Activity activity, ShareContent shareContent) {
		shown.add(shareContent);
	}

	public static List<ShareContent> getShown() {
		return shown;
	}
}
