/*
 * Keeps one equal-width text tab per page of a ViewPager and tracks the selected page in
 * currentPosition. setViewPager builds the tabs and registers pageListener, so a swipe calls
 * select. A tab click sets the pager's item and reaches select through the same listener. select
 * marks the matching child selected and asks for a redraw, and dispatchDraw then paints the
 * indicator bar along the bottom of that tab after the children.
 */
package com.drariza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. A click on a tab selects its page; a bar in
 * the indicator colour marks the selected tab.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	private ViewPager pager;
	private int currentPosition = 0;
	/**
	 * Kept so that tabs added later take the colour. TopicListActivity sets it before
	 * setViewPager, when the strip has no children yet.
	 */
	private int textColor = 0xFF666666;
	private final int indicatorHeight;
	private final int tabPadding;
	private final Paint indicatorPaint = new Paint();

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			select(position);
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		indicatorPaint.setColor(0xFF666666);
	}

	/**
	 * Builds the tabs from the pager's current adapter. Call again after setting another adapter.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Removing first keeps a repeated call from registering the listener twice.
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);

		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// Matches the bar to the pager's current page when binding, since no page-selected event
		// comes for that page.
		select(pager.getCurrentItem());
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(color);
		}
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setEllipsize(TextUtils.TruncateAt.END);
		tab.setTextColor(textColor);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// A width of 0 with weight 1 splits the row equally, e.g. four tabs each get a quarter.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	private void select(int position) {
		currentPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Before any tabs exist, or after a rebuild with fewer tabs, no bar is drawn.
		if (currentPosition < getChildCount()) {
			View tab = getChildAt(currentPosition);
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
