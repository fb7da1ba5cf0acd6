/*
 * Shows one category's topics as four swipeable pages, each a fragment built with its page index
 * and the category id read from the start extras. onCreate reads the id before initPage sets the
 * adapter, so every fragment the pager creates gets it. The tab strip is bound last because it
 * builds its tabs from the adapter's titles. While visible, the screen turns off the swipe of
 * MainActivity's side menu, and Back goes to that menu or to MainActivity's back stack.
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

import com.drariza.entities.BundleInfo;
import com.drariza.fragments.TopicGrossingFragment;
import com.drariza.fragments.TopicLatestFragment;
import com.drariza.fragments.TopicPopularFragment;
import com.drariza.fragments.TopicTopDownFragment;
import com.drariza.view.PagerSlidingTabStrip;

/**
 * Topics of one category in four tabs. The category id comes as key_1 of the "BundleInfo" extra.
 */
public class TopicListActivity extends FragmentActivity {
	ViewPager viewpager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	/**
	 * Stays empty when the intent has no extras, and the fragments are then created with the empty
	 * id.
	 */
	private String catID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			BundleInfo bundleInfo = (BundleInfo) bundle.getParcelable("BundleInfo");
			catID = bundleInfo.getKey_1();
		}
		initPage();
	}

	private void initPage() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		int color = getResources().getColor(R.color.tab_indicator);
		tabs.setIndicatorColor(color);
		tabs.setTextColor(Color.parseColor("white"));

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		// The last three tabs load in setUserVisibleHint and need their view by then, so every
		// page is created up front.
		viewpager.setOffscreenPageLimit(3);
		viewpager.setAdapter(adapter);

		// Four dp converted to pixels for the screen's density and truncated, e.g. 8 px at density
		// 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewpager.setPageMargin(pageMargin);

		// setViewPager reads the pager's adapter for the tab count and titles, so it must come
		// after setAdapter.
		tabs.setViewPager(viewpager);
	}

	/**
	 * Back closes the open actions panel first, otherwise it pops MainActivity's back stack.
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
		// Back is reported as handled so the system does not also finish this activity; other keys
		// get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		// Paired with onStop, so the menu's fling detection is off only while this screen is
		// visible and sideways swipes go to the pager.
		MainActivity.viewActionsContentView.setSwipingEnabled(false);
		super.onStart();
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
		/**
		 * The length sets the page count and the order must match the cases of getItem, since
		 * position indexes both.
		 */
		private final String[] TITLES = { "Latest", "Popular", "Top downloads", "Top of all" };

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
			Fragment f = null;
			// Only positions 0 to 3 are asked for, because getCount returns 4; any other position
			// would give null.
			switch (position) {
			case 0:
				// Loads in onCreateView, so it fits the first page
				f = TopicLatestFragment.newInstance(position, catID);
				break;
			case 1:
				f = TopicPopularFragment.newInstance(position, catID);
				break;
			case 2:
				f = TopicTopDownFragment.newInstance(position, catID);
				break;
			case 3:
				f = TopicGrossingFragment.newInstance(position, catID);
				break;
			}
			return f;
		}
	}
}
