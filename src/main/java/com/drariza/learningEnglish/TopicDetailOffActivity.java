/*
 * Shows a topic stored for offline use. initPage loads its TopicDetail from LocalDatabase by the
 * numeric ID in the BundleInfo extra, fills the header and sets up a two-tab ViewPager whose
 * fragments get the topic's text and vocabulary. One MediaPlayer plays the saved audio: playTopic
 * prepares it on first use and toggles play and pause, primarySeekBarProgressUpdater moves the
 * seek bar each second while playing, and onTouch seeks from the bar. onStart and onStop switch
 * MainActivity's swiping and offline-player state, and onDestroy drops pending updates before
 * releasing the player.
 */
package com.drariza.learningEnglish;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drariza.entities.BundleInfo;
import com.drariza.entities.TopicDetail;
import com.drariza.fragments.TopDetailContentFragment;
import com.drariza.fragments.TopDetailVocFragment;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.drariza.untils.Utils.CachedFolder;
import com.drariza.untils.Utils.FontStyle;
import com.drariza.view.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A downloaded topic read from the local database: its text and vocabulary tabs, and its audio
 * played from the file saved by TopicDetailActivity.
 */
public class TopicDetailOffActivity extends FragmentActivity implements OnTouchListener {
	AppPreferences appPref = new AppPreferences();
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	ViewPager viewpager;
	private ImageView ivTopic;
	private TextView tvTitle, tvDesc, tvStatus;
	private Button btnPlay;
	private SeekBar seekBarProgress;
	private MediaPlayer mediaPlayer;
	/**
	 * Set only after a successful prepare; it stays 0 until then.
	 */
	private int mediaFileLengthInMilliseconds;
	private final Handler handler = new Handler();
	/**
	 * Becomes true once, after a successful prepare, and is never cleared, so later taps skip
	 * setDataSource, which may not be called again without a reset.
	 */
	private Boolean isAudioStart = false;
	String extStorageDirectory = "";
	TopicDetail topicDetailInfo;
	private String topicID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail_off);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			BundleInfo bundleInfo = (BundleInfo) bundle.getParcelable("BundleInfo");
			topicID = bundleInfo.getKey_1();
			// Without extras nothing is set up, so the views and player fields stay null.
			initPage();
		}
	}

	private void initPage() {
		String mainAppDomain = appPref.getAppURL(this, "");
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub_image)
				.showImageForEmptyUri(R.drawable.stub_image)
				.showImageOnFail(R.drawable.stub_image).build();

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
		tabs.setTextColor(Color.parseColor("white"));

		ivTopic = (ImageView) findViewById(R.id.ivTopic);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		Utils.getChangeFont(tvTitle, this, FontStyle.BOLD.getVal());
		Utils.getChangeFont(tvDesc, this, FontStyle.LIGHT.getVal());

		// the player sits in this page: showOfflinePlay hides the header's topic buttons
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setBackgroundResource(R.drawable.ico_play);
		seekBarProgress = (SeekBar) findViewById(R.id.SeekBar);
		// Progress is computed as a percent from 0 to 100; at the very end 100 is clamped to this
		// maximum of 99.
		seekBarProgress.setMax(99);
		seekBarProgress.setOnTouchListener(this);

		mediaPlayer = new MediaPlayer();
		// With looping on, the player never stops on its own, so isPlaying stays true and the
		// updater keeps running until paused.
		mediaPlayer.setLooping(true);

		// same folder TopicDetailActivity downloads the audio into
		extStorageDirectory = Environment.getExternalStorageDirectory().toString()
				+ "/Android/data/" + getPackageName() + "/userData/";

		// key_1 must be a decimal integer, or parseInt throws NumberFormatException.
		topicDetailInfo = new LocalDatabase(this).getTopicDetail(Integer.parseInt(topicID));
		if (topicDetailInfo == null) {
			Utils.showErrorUnexpected(this);
			// Returning here leaves the pager without an adapter and the play button without a
			// listener, so neither later code path runs with a null topic.
			return;
		}
		// The stored image path is appended to the app URL.
		Utils.showImage(CachedFolder.LARGE.getIndex(), mainAppDomain + topicDetailInfo.getITEM_IMG(), ivTopic, imageLoader, options);
		tvTitle.setText(topicDetailInfo.getITEM_NAME());
		tvDesc.setText(topicDetailInfo.getITEM_DESC());
		tvStatus.setText(topicDetailInfo.getITEM_DATE());

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// 4 dp converted to pixels; on a screen with density 2.0 this gives 8 px between pages.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewpager.setPageMargin(pageMargin);
		tabs.setViewPager(viewpager);

		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playTopic();
			}
		});
	}

	/**
	 * Prepares the downloaded file on the first tap, then toggles play and pause.
	 */
	private void playTopic() {
		if (!isAudioStart) {
			try {
				// The file name stored with the topic is looked up in the download folder.
				mediaPlayer.setDataSource(extStorageDirectory + topicDetailInfo.getITEM_AUDIO());
				mediaPlayer.prepare();
				isAudioStart = true;
				mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
				// reset puts the player back to idle and isAudioStart stays false, so the next tap
				// tries setDataSource again.
				mediaPlayer.reset();
				Utils.showErrorMessage(this, "Sorry, the audio of this topic could not be played");
				return;
			}
		}
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			btnPlay.setBackgroundResource(R.drawable.ico_pause);
		} else {
			mediaPlayer.pause();
			btnPlay.setBackgroundResource(R.drawable.ico_play);
		}
		// Called after either toggle: after a pause it only sets the bar once and posts nothing
		// more.
		primarySeekBarProgressUpdater();
	}

	private void primarySeekBarProgressUpdater() {
		// Float division keeps the fraction; for example 45000 ms of 180000 ms gives 0.25, and the
		// bar is set to 25.
		seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
		if (mediaPlayer.isPlaying()) {
			// Each run posts the next run only while playing, so pausing ends the chain after one
			// more update.
			handler.postDelayed(new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			}, 1000);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.SeekBar && mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			// Milliseconds per percent use integer division: 180000 / 100 = 1800, and a progress
			// of 25 seeks to 45000 ms; it only seeks while playing.
			mediaPlayer.seekTo((mediaFileLengthInMilliseconds / 100) * sb.getProgress());
		}
		// Returning false lets the SeekBar still handle the touch and move its thumb.
		return false;
	}

	@Override
	public void onStart() {
		// Swiping is turned off here and back on in onStop, so the two must stay paired, as must
		// the offline-player state.
		MainActivity.viewActionsContentView.setSwipingEnabled(false);
		MainActivity.showOfflinePlay(true);
		super.onStart();
	}

	@Override
	public void onStop() {
		MainActivity.viewActionsContentView.setSwipingEnabled(true);
		MainActivity.showOfflinePlay(false);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.fm.popBackStack();
			// Consumed so the default handling does not finish this activity; navigation goes
			// through the fragment back stack instead.
			return true;
		}
		// volume keys keep their default handling
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Pending updater runs are removed before release so none touch a released player.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The order of the titles sets the tab positions, and the cases in getItem must follow the
		 * same order.
		 */
		private final String[] TITLES = { "Dialog", "Vocabulary" };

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
			Fragment frag = null;
			switch (position) {
			case 0:
				// topicDetailInfo is non-null here, since the adapter is only created after the
				// null check in initPage.
				frag = TopDetailContentFragment.newInstance(position, topicDetailInfo.getITEM_CONTENT());
				break;
			case 1:
				frag = TopDetailVocFragment.newInstance(position, topicDetailInfo.getVocabulary());
				break;
			}
			return frag;
		}
	}
}
