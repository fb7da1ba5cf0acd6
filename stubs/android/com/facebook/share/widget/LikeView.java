/*
 * Style and auxiliary position are only stored and change nothing shown, unlike the SDK view,
 * which lays itself out by them.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): a plain "Like" label that keeps what it
 * was set to.
 */
public class LikeView extends TextView {
	public enum Style { STANDARD, BUTTON, BOX_COUNT }

	public enum AuxiliaryViewPosition { BOTTOM, INLINE, TOP }

	public enum ObjectType { UNKNOWN, OPEN_GRAPH, PAGE }

	private Style likeViewStyle = Style.STANDARD;
	private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.BOTTOM;
	private String objectId;
	private ObjectType objectType = ObjectType.UNKNOWN;

	public LikeView(Context context) {
		this(context, null);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Like");
	}

	public void setLikeViewStyle(Style likeViewStyle) {
		this.likeViewStyle = likeViewStyle;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
		this.auxiliaryViewPosition = auxiliaryViewPosition;
	}

	public void setForegroundColor(int foregroundColor) {
		setTextColor(foregroundColor);
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public ObjectType getObjectType() {
		return objectType;
	}
}
