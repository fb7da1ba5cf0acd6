/*
 * Shows a topic's test page in a WebView and plays the topic's audio with a play/pause button and
 * a seek bar. onCreate takes the TopicDetail from the intent, and initPage wires everything. The
 * test URL needs the user's encrypted ID, so when preferences lack it a request with process ID 31
 * runs first, and jsonCallback loads the page once the ID is stored. Each play-button click runs
 * doPlayTopic, which prepares the shared MediaPlayer on the first click and toggles play/pause
 * after that, while a Handler loop keeps the seek bar in step. The play button, share button and
 * swiping belong to MainActivity and are switched in onStart and onStop.
 */
package com.drariza.learningEnglish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.constants.appMessages;
import com.drariza.entities.TopicDetail;
import com.drariza.entities.UserInfo;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class TopicTestActivity extends Activity implements JsonCallback,
		View.OnTouchListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Not inflated here: initPage takes MainActivity's static play button and sets its click
	 * listener, and onStart and onStop toggle its visibility.
	 */
	Button btnPlayTest;

	private DownloadAsyncTask downloadAsyncTask;
	private ProgressDialog pDialog;
	TopicDetail topicDetailInfo;
	AppPreferences appPref = new AppPreferences();
	private MediaPlayer mediaPlayer;
	/**
	 * Set by doPlayTopic after preparing, and both seek bar conversions depend on it, so they give
	 * meaningful values only after the first play click.
	 */
	private int mediaFileLengthInMilliseconds;
	private final Handler handler = new Handler();
	/**
	 * Becomes true only after setDataSource and prepare succeed, so a failed attempt is retried on
	 * the next click and a successful player is never prepared twice.
	 */
	private Boolean isAudioStart = false;
	private String mainAppDomain = "";
	private FrameLayout mWebContainer;
	private WebView mWebView;
	String userEncryptID;
	int userID;
	boolean bIsClicked = false;
	private AdView adView;
	private InterstitialAd interstitialAd;
	int iReturnValClickedAdv = 0;
	ProgressBar progressBar;
	private SeekBar seekBarProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail_test);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			topicDetailInfo = (TopicDetail) bundle
					.getSerializable("topicDetailInfo");
			initPage();
		} else
			Utils.showErrorUnexpected(this);
	}

	private void initPage() {
		mainAppDomain = appPref.getAppURL(this, "");
		userID = Integer.parseInt(appPref.getSharedPref(this,
				AppPreferences.Keys.USER_REG_ID.getVal()));
		userEncryptID = appPref.getSharedPref(this,
				AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal());

		// An empty stored ID means it has not been fetched yet; the request uses process ID 31,
		// which jsonCallback handles by saving the ID and calling requestTest. Otherwise the page
		// loads right away.
		if (userEncryptID.equalsIgnoreCase("")) {
			List<String> paramsName = new ArrayList<String>();
			List<String> paramsValue = new ArrayList<String>();
			paramsName.add("userID");
			paramsValue.add(appPref.getSharedPref(this,
					AppPreferences.Keys.USER_REG_ID.getVal()));
			downloadAsyncTask = new DownloadAsyncTask(this,
					"api/v2/user/requestEncryptID", 31, this, true,
					DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
		} else {
			requestTest();
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// seek bar
		seekBarProgress = (SeekBar) findViewById(R.id.SeekBar);
		// Progress works as a percentage of the track: the updater writes position/length*100, and
		// onTouch turns the progress back into milliseconds.
		seekBarProgress.setMax(99);
		seekBarProgress.setOnTouchListener(this);
		 
        // media player
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setLooping(true);

		btnPlayTest = MainActivity.btnPlayTest;
		btnPlayTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is made for each click, since an AsyncTask instance can run only
				// once; the URL is the app domain plus the topic's audio path.
				doPlayTopic musicPlay = new doPlayTopic();
				musicPlay
						.execute(new String[] { mainAppDomain
								+ topicDetailInfo.getITEM_AUDIO() });
			}
		});

		// Defaults to 1 and stays 1 when the preference is missing or not a number, because the
		// parse failure is swallowed.
		int iMaxVal = 1;
		try {
			iMaxVal = Integer.parseInt(appPref.getSharedPref(this,
					AppPreferences.Keys.APP_RAD_ADV.getVal()));
		} catch (Exception e) {
		}
		// An interstitial is requested only when Utils.getRandomInRange returns a positive value
		// for this bound, and the listener shows it as soon as it has loaded.
		if (Utils.getRandomInRange(iMaxVal) > 0) {
			String AD_UNIT_ID = appPref.getSharedPref(this,
					AppPreferences.Keys.APP_ADS_ID.getVal());
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(AD_UNIT_ID);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);

			interstitialAd.setAdListener(new AdListener() {
				public void onAdLoaded() {
					interstitialAd.show();
				}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void requestTest() {
		// Parameters are appended with '&', which assumes the stored test URL already has a query
		// string; Uri.encode keeps spaces or '&' in a topic name inside one parameter.
		String testURL = topicDetailInfo.getITEM_TEST_URL() + "&user="
				+ Uri.encode(userEncryptID) + "&topicName="
				+ Uri.encode(topicDetailInfo.getITEM_NAME());

		mWebContainer = (FrameLayout) findViewById(R.id.web_container);
		// The WebView is built in code with the application context and placed into the layout's
		// container instead of being inflated.
		mWebView = new WebView(getApplicationContext());
		mWebContainer.addView(mWebView);

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setInitialScale(100);
		// The cache is cleared before loading so that each visit fetches the test page fresh.
		mWebView.clearCache(true);
		mWebView.loadUrl(testURL);

		// Returning false from shouldOverrideUrlLoading keeps links inside this WebView;
		// onPageFinished hides the spinner, and a load error shows a network message and pops
		// MainActivity's back stack.
		WebViewClient webClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Utils.showErrorMessage(
						TopicTestActivity.this,
						appMessages.ERROR_NETWORK);
				MainActivity.fm.popBackStack();
			}
		};
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(webClient);
	}

    private void primarySeekBarProgressUpdater() {
        // The position is cast to float before dividing so the ratio isn't cut to 0 by integer
        // division; e.g. 30,000 ms of 120,000 ms gives 0.25 * 100 = progress 25.
        seekBarProgress.setProgress((int)(((float)mediaPlayer.getCurrentPosition()/mediaFileLengthInMilliseconds)*100));
        // Reschedules itself every second on the handler only while the player is playing, so a
        // pause ends the loop; onPostExecute starts it again on the next click.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(notification,1000);
        }
    }
    
	// ---download audio to play and display on Media Player---//
	class doPlayTopic extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog appears only while the first prepare is pending; later clicks just
			// toggle playback.
			if (!isAudioStart) {
				pDialog = new ProgressDialog(TopicTestActivity.this);
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(true);
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... f_url) {
			if (!isAudioStart) {
				try {
					// Runs off the main thread because prepare blocks while the remote stream is
					// opened.
					mediaPlayer.setDataSource(f_url[0]);
					mediaPlayer.prepare();
					isAudioStart = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Toggle: a player that isn't playing starts and shows the pause icon, and a playing
			// one pauses and shows the play icon.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				btnPlayTest.setBackgroundResource(R.drawable.ico_pause);
			} else {
				mediaPlayer.pause();
				btnPlayTest.setBackgroundResource(R.drawable.ico_play);
			}
			primarySeekBarProgressUpdater();
			
			// isAudioStart is already true after a successful prepare, so this branch dismisses
			// the dialog only when preparing failed; after a success, onBufferingUpdate dismisses
			// it.
			if (!isAudioStart) {
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
		}
	}

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    	// Runs on every buffering update; dismissing a dialog that is already closed has no
    	// effect.
    	if(pDialog != null)
    		pDialog.dismiss();
        // The secondary progress shows how much of the stream is buffered, as a percent.
        seekBarProgress.setSecondaryProgress(percent);
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		btnPlayTest.setBackgroundResource(R.drawable.ico_play);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Seeking happens only while playing. The length is divided by 100 first in integer math,
		// e.g. 125,450 ms gives 1,254 * 40 = 50,160 ms at progress 40. Returning false lets the
		// SeekBar still handle the touch and move its thumb.
		if(v.getId() == R.id.SeekBar){
	        if(mediaPlayer.isPlaying()){
	            SeekBar sb = (SeekBar)v;
	            int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
	            mediaPlayer.seekTo(playPositionInMillisecconds);
	        }
	    }
		return false;
	}

	@Override
	public void onStart() {
		// These MainActivity controls are shared with other screens, so onStop puts them back.
		btnPlayTest.setVisibility(View.VISIBLE);
		MainActivity.llShareAppButton.setVisibility(View.GONE);
		MainActivity.viewActionsContentView.setSwipingEnabled(false);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		btnPlayTest.setVisibility(View.GONE);
		MainActivity.llShareAppButton.setVisibility(View.VISIBLE);
		MainActivity.viewActionsContentView.setSwipingEnabled(true);
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}

	@Override
	public void onDestroy() {
		// The pending encrypted-ID request is cancelled and its reference dropped before the
		// activity goes away.
		if (downloadAsyncTask != null) {
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}

		// Cleanup is wrapped in a try block so that a failing player call still reaches
		// super.onDestroy.
		try {
			if (adView != null)
				adView.destroy();

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				btnPlayTest.setBackgroundResource(R.drawable.ico_play);
			}
			// the seek bar updater reads the player, so it stops before the player is released
			handler.removeCallbacksAndMessages(null);
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops MainActivity's fragment stack. Other keys, such as volume, keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.fm.popBackStack();
		}
		// Returning true for Back marks the key as consumed, so the default back handling is
		// skipped.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void jsonCallback(Object data, int processID, int index) {
		if (processID == 31) {
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				userEncryptID = userInfo.getUserEncryptionID();
				
				// Saved so later visits skip the ID request and go straight to requestTest.
				appPref.saveSharedPref(this,
						AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal(),
						userEncryptID);
				requestTest();
			} else
				Utils.showErrorUnexpected(this);
		}
	}

	@Override
	public void jsonError(String msg, int processID) {
		// Every failure, whatever its process ID, shows the same generic error.
		Utils.showErrorUnexpected(this);
	}
}
