/*
 * Shows bookmarks on two swipeable pages, Topic and Vocabulary, with a PagerSlidingTabStrip
 * attached to the ViewPager as the tab bar. The screen depends on MainActivity's static
 * viewActionsContentView and fm. It turns off swiping on that view from onStart until onStop, and
 * it sends the back key either to that view or to fm's back stack. MyPagerAdapter builds one
 * fragment per entry in TITLES, so TITLES sets both the page count and the tab labels.
 */
package com.drariza.learningEnglish;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.drariza.fragments.BookmarkTopicFragment;
import com.drariza.fragments.BookmarkVocFragment;
import com.drariza.view.PagerSlidingTabStrip;

public class BookmarkActivity extends FragmentActivity {
	ViewPager viewpager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		initPage();
	}

	private void initPage() {
		// load viewpager
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		int color = getResources().getColor(R.color.tab_indicator);
		tabs.setIndicatorColor(color);
		tabs.setTextColor(Color.parseColor("white"));

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);

		// Converts 4 dp to pixels for the screen density, e.g. 8 px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewpager.setPageMargin(pageMargin);

		// Attached after the adapter is set, because the strip builds its tabs from the adapter's
		// page titles.
		tabs.setViewPager(viewpager);

	}

	/**
	 * Back closes the open actions panel first, otherwise it pops MainActivity's back stack. Other
	 * keys, such as volume, keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (MainActivity.viewActionsContentView.isActionsShown()) {
				MainActivity.viewActionsContentView.showContent();
			} else {
				MainActivity.fm.popBackStack();
			}
		default:
			break;
		}
		// Back is reported as handled whichever branch ran, so the system's default back action
		// never runs here.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		// Swiping stays off while this screen is visible. onStop turns it back on, so the two
		// calls must stay paired.
		MainActivity.viewActionsContentView.setSwipingEnabled(false);
		super.onStart();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		MainActivity.viewActionsContentView.setSwipingEnabled(true);
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "Topic", "Vocabulary" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 return null; getCount keeps the pager to those two.
			Fragment f = null;
			switch (position) {
			case 0:
				// Topic

				f = BookmarkTopicFragment.newInstance();
				break;
			case 1:
				// Vocabulary
				f = BookmarkVocFragment.newInstance();
				break;
			}
			return f;
		}
	}
}
