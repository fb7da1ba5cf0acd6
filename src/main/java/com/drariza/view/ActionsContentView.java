package com.drariza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Side menu container with two children: child 0 is the menu (actions) pane, child 1 the content
 * pane. Showing the actions moves the content right by the menu's width; a sideways fling opens
 * or closes the menu while swiping is enabled.
 */
public class ActionsContentView extends FrameLayout {

	private boolean actionsShown = false;
	private boolean swipingEnabled = true;
	private final GestureDetector gestureDetector;

	public ActionsContentView(Context context) {
		this(context, null);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0) {
						showActions();
					} else {
						showContent();
					}
				}
				return false;
			}
		});
	}

	public boolean isActionsShown() {
		return actionsShown;
	}

	public void showActions() {
		actionsShown = true;
		update();
	}

	public void showContent() {
		actionsShown = false;
		update();
	}

	public void setSwipingEnabled(boolean enabled) {
		swipingEnabled = enabled;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		update();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// the menu's width is known only after layout
		update();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// watch for a fling without taking the touch from the panes
		if (swipingEnabled) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void update() {
		if (getChildCount() < 2) {
			return;
		}
		// invisible rather than gone, so the menu keeps its measured width
		getChildAt(0).setVisibility(actionsShown ? VISIBLE : INVISIBLE);
		getChildAt(1).setTranslationX(actionsShown ? getChildAt(0).getWidth() : 0);
	}
}
