/*
 * Shows one topic's detail page: on creation it posts the topic ID to the server, and the reply
 * arriving in jsonCallback fills the header, builds a three- or four-tab pager and starts a
 * socket.io chat in a room named by the topic code. Play, download, favorite, share and test
 * actions are bound to buttons owned by MainActivity, while login, name and share dialogs report
 * back through popUpCallback. A floating chat head is added to the window once the socket
 * connects, then removed and re-added by the lifecycle callbacks. The socket, room and user fields
 * are static, so they outlive this instance until onDestroy or a re-login resets them. Audio
 * streams through one MediaPlayer prepared off the main thread, and a seek bar is refreshed every
 * second while it plays.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.DownloadAsyncTask.HTTP_VERB;
import com.drariza.connection.JsonCallback;
import com.drariza.connection.PopupCallback;
import com.drariza.dialog.DialogEnterChatName;
import com.drariza.dialog.DialogLogin;
import com.drariza.dialog.DialogOK;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.FacebookPostInfo;
import com.drariza.entities.TopicDetail;
import com.drariza.entities.UserInfo;
import com.drariza.entities.UserProfile;
import com.drariza.fragments.RegisterActivateFragment;
import com.drariza.fragments.TopDetailCommentFragment;
import com.drariza.fragments.TopDetailContentFragment;
import com.drariza.fragments.TopDetailVocFragment;
import com.drariza.fragments.TopicHighestScoreFragment;
import com.drariza.fragments.TopicTestFragment;
import com.drariza.share.ShareOnFacebook;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.AppPreferences.Keys;
import com.drariza.untils.Utils;
import com.drariza.untils.Utils.CachedFolder;
import com.drariza.untils.Utils.FontStyle;
import com.drariza.view.CircleTransform;
import com.drariza.view.PagerSlidingTabStrip;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.LikeView.AuxiliaryViewPosition;
import com.facebook.share.widget.LikeView.ObjectType;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback for server replies, seek bar touches, player events and popups,
 * so every asynchronous result lands in one of its methods and is told apart by the process ID it
 * was started with.
 */
public class TopicDetailActivity extends FragmentActivity implements
		JsonCallback, OnTouchListener, OnCompletionListener,
		OnBufferingUpdateListener, PopupCallback {

	/**
	 * Holds the stored user name, image and IDs and the app settings read throughout; values
	 * missing from it are compared against the empty string.
	 */
	AppPreferences appPref = new AppPreferences();

	/**
	 * Three tabs, used when the topic has no test; adapter4 adds a highest-score tab and is chosen
	 * when it does.
	 */
	private MyPagerAdapter adapter;
	private MyPagerAdapter4 adapter4;

	private PagerSlidingTabStrip tabs;
	ViewPager viewpager;
	LinearLayout llLoading;
	ImageView ivLoadingLogo;
	private AdView adView;
	private LikeView likeView;
	RelativeLayout rlRemider;
	/**
	 * Base URL put in front of every relative image and audio path from the server; it is static
	 * and set at the start of initPage.
	 */
	private static String mainAppDomain = "";

	/**
	 * True only when the reminder preference is still empty; the two animations are loaded only in
	 * that case and stay null otherwise.
	 */
	Boolean isShowRemider = false;
	Animation AniScrollUp = null;
	Animation AniScrollDown = null;
	private ImageView ivCloseRemider;

	/**
	 * checkUser returns -2 or -1 for the two cases that open registration or the login dialog, and
	 * a positive value that is sent to the server as the user ID.
	 */
	User_BL userBL = new User_BL();

	/**
	 * Parsed with Integer.parseInt for every local database call, so it must hold a number.
	 */
	private String topicID = "";
	/**
	 * Starts as the thumbnail from the launching bundle and is replaced by the topic image once
	 * the detail has loaded.
	 */
	private String topicThumb = "";
	DisplayMetrics displaymetrics;

	private ProgressDialog pDialog;
	/**
	 * Shown while the audio is being prepared; the first buffering update dismisses it, or
	 * onPostExecute does when preparing fails.
	 */
	private ProgressDialog pPlayDialog;

	LocalDatabase db;

	private String sAudioName;
	private static ImageView ivIconChat;

	private ImageView ivTopic;
	private TextView tvTitle;
	private TextView tvDesc;
	private TextView tvStatus;

	/**
	 * Read from the system property app.chat.url with a default; it is used only when a new socket
	 * is created.
	 */
	public static String serverURL = System.getProperty("app.chat.url", "http://chatserver.example:3000");
	/**
	 * Set to the topic code when the detail arrives; while it is empty the connect handler joins
	 * no room.
	 */
	public static String roomName = "";
	public static String userName = "";
	public static String userImg = "";
	/**
	 * Encrypted user ID compared with the userID of incoming chat events to tell the user's own
	 * messages from others.
	 */
	public static String userid = "";
	private static TextView tvMsg;
	private static RelativeLayout rlChat;
	private ImageView ivCloseChat;

	private RelativeLayout layoutChatHead;
	private static TextView tvNumUser;
	private AudioManager audio;

	private WindowManager windowManager;
	LayoutParams params;

	DialogLogin dialogLogin;
	private DownloadAsyncTask downloadAsyncTask;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Set true only after joinRoom is emitted in the connect handler, and set false on disconnect
	 * and by every flow that rebuilds the socket; startSocket creates a socket only while it is
	 * false.
	 */
	public static boolean isConectSocket = false;

	public static Socket mSocket = null;

	/**
	 * Set once the ad-click reply arrives, after which opening an ad sends no further report from
	 * this instance.
	 */
	boolean bIsClicked = false;
	/**
	 * True after the download dialog is cancelled while the download goes on, until the task ends;
	 * it picks which message the download button shows for an already recorded topic.
	 */
	boolean isCancelDownloading = false;
	int iReturnValClickedAdv = 0;
	private SeekBar seekBarProgress;
	private MediaPlayer mediaPlayer;
	/**
	 * Duration taken after prepare; it is the divisor in the seek bar percentage and the base of
	 * the seek position.
	 */
	private int mediaFileLengthInMilliseconds;
	/**
	 * Created on the main thread, so the seek bar updater it posts runs there; onDestroy clears it
	 * before releasing the player.
	 */
	private final Handler handler = new Handler();
	String extStorageDirectory = "";
	PopupCallback popupCallback;
	TopicDetail topicDetailInfo;
	private Button btnPlay;
	private Button btnDownload;
	private Button btnShareFacebook;
	private Button btnAddFav;
	private Button btnTest;
	/**
	 * Image level of the loading logo, cycling through 1 to 10 and back to 0, so eleven steps at
	 * 500 ms make one 5.5 second loop.
	 */
	int loadingStep = 0;
	int loadingDelay = 500;
	int loadingperiod = 500;
	/**
	 * Drives the loading animation; cancelled as soon as the topic detail arrives or when the
	 * activity is destroyed.
	 */
	Timer timer = new Timer();
	/**
	 * Becomes true once the player has been prepared; after that a play tap only toggles between
	 * start and pause.
	 */
	private Boolean isAudioStart = false;
	/**
	 * Static flag that is true while the chat head is in the window, so a second connect or a
	 * later instance does not add it again.
	 */
	static boolean isAddedHeader = false;
	/**
	 * Cleared when the user closes the message bar, after which incoming chat events no longer
	 * make it visible again.
	 */
	private boolean isCloseChat = true;
	/**
	 * Reset at each joinRoom so that the first join event afterwards reports the room's user count
	 * instead of announcing a newcomer.
	 */
	private boolean isFirstJoin = true;

	/**
	 * Creates and connects a socket only while not joined; the join itself happens later in the
	 * connect handler, which runs after this method returns, so a call that creates the socket
	 * cannot also open the chat here, and a later call does. With an empty name or room it asks
	 * for a chat name through popup 7 or shows a warning, depending on showDialogEnter.
	 */
	private void startSocket(String userName, String userImg,
			String room, boolean showDialogEnter, boolean openChat) {
		if (!isConectSocket) {
			try {
				// the socket it replaces would stay open and hold one of the client's few connections
				if (mSocket != null) {
					mSocket.disconnect();
				}
				// IO.socket only builds the client from the URL; the connection is opened at the
				// end of createSocket.
				mSocket = IO.socket(serverURL);
				createSocket(this, windowManager, params, layoutChatHead);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				isConectSocket = false;
			}

			// check roomname is exist
			if (userName.equalsIgnoreCase("")
					|| room.equalsIgnoreCase("")) {
				// pls enter chat name
				if (showDialogEnter && userName.equalsIgnoreCase("")) {
					// The dialog answers through popUpCallback with process 7 and a name and image
					// pair, which restarts the socket with that name.
					DialogEnterChatName dialog = new DialogEnterChatName(
							getParent(), 7, popupCallback);
					dialog.show();
				} else if (showDialogEnter) {
					Toast.makeText(this,
							"Room name must not be null. Please try again",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		// now you can open activity chat
		if (openChat && isConectSocket && !userName.equalsIgnoreCase("")) {
			Intent in = new Intent(this, ChatTopicSocketIOActivity.class);
			in.putExtra("topicTitle", topicDetailInfo != null ? topicDetailInfo
					.getITEM_NAME() : "");
			startActivity(in);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			BundleInfo bundleInfo = (BundleInfo) bundle
					.getParcelable("BundleInfo");
			// Key 1 carries the topic ID and key 2 the thumbnail path.
			topicID = bundleInfo.getKey_1();
			topicThumb = bundleInfo.getKey_2();
			// A failure reading the stored name or image leaves the previous static values in
			// place.
			try {
				userName = appPref.getSharedPref(this,
						Keys.USER_REG_NAME.getVal());
				userImg = appPref.getSharedPref(this,
						Keys.USER_REG_IMAGE.getVal());
			} catch (Exception e) {
			}
			initPage();
		}
	}

	/**
	 * Wires the views, the shared MainActivity buttons and the ad, starts the loading animation,
	 * requests the topic detail under process 9 and sets up the chat head. Because the buttons are
	 * static fields of MainActivity, the listeners set here replace those set by any earlier
	 * detail page.
	 */
	private void initPage() {
		mainAppDomain = appPref.getAppURL(this, "");
		// Kept static so chat events can be compared with it; the join handler may fill it when it
		// is still empty.
		userid = appPref.getSharedPref(this,
				Keys.USER_REG_ID_ENCRYPT.getVal());

		popupCallback = this;
		// get instance database
		db = new LocalDatabase(this);
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub_image)
				.showImageForEmptyUri(R.drawable.stub_image)
				.showImageOnFail(R.drawable.stub_image).build();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		int color = getResources().getColor(R.color.tab_indicator);
		tabs.setIndicatorColor(color);
		tabs.setTextColor(Color.parseColor("white"));

		rlRemider = (RelativeLayout) findViewById(R.id.rlRemider);
		ivCloseRemider = (ImageView) findViewById(R.id.ivCloseRemider);
		TextView tvRemider = (TextView) findViewById(R.id.tvRemider);

		// The reminder is offered only while this preference is empty; closing it stores "1" so it
		// never appears again.
		String value = appPref.getSharedPref(this,
				Keys.APP_SHOW_REMIDER.getVal());
		if (value.equalsIgnoreCase("")) {
			isShowRemider = true;
			AniScrollUp = AnimationUtils
					.loadAnimation(this, R.anim.scroll_up);
			AniScrollDown = AnimationUtils.loadAnimation(this,
					R.anim.scroll_down);
		} else {
			isShowRemider = false;
		}

		ivCloseRemider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appPref.saveSharedPref(TopicDetailActivity.this,
						Keys.APP_SHOW_REMIDER.getVal(), "1");
				rlRemider.startAnimation(AniScrollDown);
				rlRemider.setVisibility(View.GONE);
			}
		});

		// Tapping the reminder text hides it, flips the player between playing and paused and
		// opens the test page.
		tvRemider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlRemider.startAnimation(AniScrollDown);
				rlRemider.setVisibility(View.GONE);

				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					btnPlay.setBackgroundResource(R.drawable.ico_pause);
				} else {
					mediaPlayer.pause();
					btnPlay.setBackgroundResource(R.drawable.ico_play);
				}
				openTestPage();
			}
		});

		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		ivLoadingLogo = (ImageView) findViewById(R.id.ivLoadingLogo);

		// Created on the main thread, so the timer thread sends it message 0 instead of touching
		// the logo view itself.
		final Handler messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					if (loadingStep < 10) {
						loadingStep++;
						ivLoadingLogo.setImageLevel(loadingStep);
					} else {
						loadingStep = 0;
						ivLoadingLogo.setImageLevel(loadingStep);
					}
				}
			}
		};
		// First tick after 500 ms, then every 500 ms, until the topic arrives or the activity is
		// destroyed.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				messageHandler.sendEmptyMessage(0);
			}
		}, loadingDelay, loadingperiod);

		ivTopic = (ImageView) findViewById(R.id.ivTopic);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		// handle play
		seekBarProgress = (SeekBar) findViewById(R.id.SeekBar);
		// Progress is set as a percentage from 0 to 100 and buffering as a percent, so the bar
		// runs on that scale.
		seekBarProgress.setMax(99);
		seekBarProgress.setOnTouchListener(this);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		// Looping keeps the audio restarting at its end.
		mediaPlayer.setLooping(true);

		// Downloads go to Android/data/<package>/userData/ on external storage, with the generated
		// audio name appended.
		extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString()
				+ "/Android/data/"
				+ getPackageName()
				+ "/userData/";

		// get button
		btnPlay = MainActivity.btnPlay;
		btnDownload = MainActivity.btnDownload;
		btnShareFacebook = MainActivity.btnShareFacebook;
		btnAddFav = MainActivity.btnAddFav;
		btnTest = MainActivity.btnTest;

		likeView = (LikeView) findViewById(R.id.likeView);

		likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
		likeView.setForegroundColor(getResources().getColor(R.color.white));
		likeView.setAuxiliaryViewPosition(AuxiliaryViewPosition.INLINE);
		// The icons start from the local database state; a topic ID that is not numeric throws
		// here.
		if (db.isTopicFav(Integer.parseInt(topicID))) {
			btnAddFav.setBackgroundResource(R.drawable.ico_faved);
		} else {
			btnAddFav.setBackgroundResource(R.drawable.ico_fav);
		}

		if (db.isTopicDownload(Integer.parseInt(topicID))) {
			btnDownload.setBackgroundResource(R.drawable.ico_downed);
		} else {
			btnDownload.setBackgroundResource(R.drawable.ico_down);
		}

		Utils.getChangeFont(tvTitle, this, FontStyle.BOLD.getVal());
		Utils.getChangeFont(tvDesc, this, FontStyle.LIGHT.getVal());

		// call to server to get content
		List<String> paramsName = new ArrayList<String>();
		List<String> paramsValue = new ArrayList<String>();
		paramsName.add("topicID");
		paramsValue.add(topicID);

		// The reply to process 9 is handled in jsonCallback, which fills the page and starts the
		// chat.
		downloadAsyncTask = new DownloadAsyncTask(this,
				"api/v2/content/getTopicDetail", 9, this,
				false, HTTP_VERB.POST.getVal(), paramsName, paramsValue);

		/***
		 * button play click
		 */
		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The audio path from the detail is relative, so the domain is put in front; each
				// tap runs a fresh task that prepares the player the first time and toggles it
				// afterwards.
				new doPlayTopic()
						.execute(mainAppDomain
								+ topicDetailInfo.getITEM_AUDIO());
			}
		});

		/***
		 * button download click
		 */
		btnDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Unregistered users go to registration and logged-out users to the login dialog
				// before any download is requested.
				int checkUserID = userBL.checkUser(TopicDetailActivity.this);
				if (checkUserID == -2) {
					if (MainActivity.fm != null) {
						FragmentTransaction ft = MainActivity.fm
								.beginTransaction();
						Fragment fragment = new RegisterActivateFragment();
						fragment.setRetainInstance(false);
						ft.replace(R.id.fragment_content, fragment,
								"RegisterActivateFragment");
						ft.addToBackStack("RegisterActivateFragment");
						ft.commit();
					}
				} else if (checkUserID == -1) {
					dialogLogin = new DialogLogin(TopicDetailActivity.this,
							3, popupCallback);
					dialogLogin.show();
				} else if (!db.isTopicDownload(Integer.parseInt(topicID))) {

					List<String> paramsName = new ArrayList<String>();
					List<String> paramsValue = new ArrayList<String>();
					paramsName.add("userID");
					paramsValue.add(checkUserID + "");
					paramsName.add("topicID");
					paramsValue.add(topicID);

					downloadAsyncTask = new DownloadAsyncTask(TopicDetailActivity.this,
							"api/v2/user/downloadTopic", 16,
							TopicDetailActivity.this, false,
							HTTP_VERB.POST.getVal(), paramsName, paramsValue);

				} else {
					// A topic already recorded locally either has its file still coming in after
					// the dialog was cancelled, or is complete.
					if (isCancelDownloading) {
						Toast.makeText(TopicDetailActivity.this,
								"Topic is downloading in background. You can access it in a while later in My Topic menu",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(TopicDetailActivity.this,
								"You already download this topic before",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		/***
		 * button share facebook click
		 */
		btnShareFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				shareFacebook();
			}
		});

		/***
		 * button add favorite click
		 */
		btnAddFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The local favorite is toggled for every user, while the server bookmark is
				// updated only for a logged-in one; jsonCallback has no branch for processes 26
				// and 27, so their replies are not acted on.
				int checkUserID = userBL.checkUser(TopicDetailActivity.this);
				if (db.isTopicFav(Integer.parseInt(topicID))) {
					db.deleteTopicFav(Integer.parseInt(topicID));
					btnAddFav.setBackgroundResource(R.drawable.ico_fav);
					if (checkUserID > 0) {
						List<String> paramsName = new ArrayList<String>();
						List<String> paramsValue = new ArrayList<String>();
						paramsName.add("userID");
						paramsValue.add(checkUserID + "");
						paramsName.add("topicID");
						paramsValue.add(topicID);

						downloadAsyncTask = new DownloadAsyncTask(TopicDetailActivity.this,
								"api/v2/user/removeBookmark",
								27, TopicDetailActivity.this,
								false, HTTP_VERB.POST.getVal(), paramsName,
								paramsValue);
					}
				} else {
					// Adding reads the loaded detail, so it relies on the topic having arrived.
					db.insertTopicFav(topicDetailInfo.getITEM_ID(),
							topicDetailInfo.getITEM_NAME(),
							topicDetailInfo.getITEM_DATE(), topicThumb);
					btnAddFav.setBackgroundResource(R.drawable.ico_faved);
					if (checkUserID > 0) {
						List<String> paramsName = new ArrayList<String>();
						List<String> paramsValue = new ArrayList<String>();
						paramsName.add("userID");
						paramsValue.add(checkUserID + "");
						paramsName.add("topicID");
						paramsValue.add(topicID);

						downloadAsyncTask = new DownloadAsyncTask(TopicDetailActivity.this,
								"api/v2/user/addBookmark", 26,
								TopicDetailActivity.this, false,
								HTTP_VERB.POST.getVal(), paramsName, paramsValue);
					}
				}

			}
		});

		/***
		 * button test click
		 */
		btnTest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Playback is paused before leaving for the test so the audio does not run under
				// it.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					btnPlay.setBackgroundResource(R.drawable.ico_play);
				}
				openTestPage();
			}
		});

		// create admob banner
		String AD_UNIT_ID = appPref.getSharedPref(this,
				Keys.APP_ADS_ID.getVal());
		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		// Add the AdView to the view hierarchy.
		LinearLayout layout = (LinearLayout) findViewById(R.id.llAdv);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"A2B2C9A9AB57F62A6EF2C946F6390DBF").build();
		adView.loadAd(adRequest);

		// Set the AdListener.
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdOpened() {

				// A logged-in user's ad opening is reported as process 17; bIsClicked is set only
				// when that reply arrives, so openings before it can send again.
				int checkUserID = userBL.checkUser(TopicDetailActivity.this);
				if (checkUserID > 0 && !bIsClicked) {

					List<String> paramsName = new ArrayList<String>();
					List<String> paramsValue = new ArrayList<String>();
					paramsName.add("userID");
					paramsValue.add(checkUserID + "");
					downloadAsyncTask = new DownloadAsyncTask(TopicDetailActivity.this,
							"api/v2/user/clickAds", 17,
							TopicDetailActivity.this, false,
							HTTP_VERB.POST.getVal(), paramsName, paramsValue);

				}
			}
		});

		// hanle chat socket
		initChat();

	}

	/***
	 * init view chat head
	 */
	private void initChat() {
		// Registers onEvent for the refresh event; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		windowManager = null;
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Inflated without a parent because it is placed in its own window rather than in this
		// activity's layout.
		layoutChatHead = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.chat_head, null, false);
		layoutChatHead.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
		layoutChatHead.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		tvNumUser = (TextView) layoutChatHead.findViewById(R.id.tvNumUser);

		// A phone-type window floats above other screens, not focusable so key events still reach
		// the activity, translucent, starting 460 px down at the left edge.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 460;

		// Dragging moves the window by the raw finger offset from where the touch began; a release
		// with no move counts as a tap and opens the chat. For example, starting at (0, 460) and
		// dragging the finger from raw (100, 500) to (130, 520) moves the window to (30, 480).
		layoutChatHead.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;
			boolean isMove = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					initialX = params.x;
					initialY = params.y;
					isMove = false;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					if (!isMove) {
						openChat();
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					isMove = true;
					params.x = initialX
							+ (int) (event.getRawX() - initialTouchX);
					params.y = initialY
							+ (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(layoutChatHead, params);
					return true;
				}
				return false;
			}
		});

		tvMsg = (TextView) findViewById(R.id.tvMsg);
		rlChat = (RelativeLayout) findViewById(R.id.rlChat);
		ivIconChat = (ImageView) findViewById(R.id.ivIconChat);
		ivIconChat.setImageResource(R.drawable.ic_message);
		ivCloseChat = (ImageView) findViewById(R.id.ivCloseChat);

		Utils.getChangeFont(tvMsg, this, FontStyle.LIGHT.getVal());

		/****
		 * close chat event
		 */
		ivCloseChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlChat.setVisibility(View.GONE);
				isCloseChat = false;
			}
		});

		/*****
		 * open chat activity
		 */
		rlChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat();
			}
		});
	}

	/**
	 * Registers handlers for connect, message, join, leave and disconnect, then connects. The
	 * handlers run on the socket's thread, so every one that touches views hops to the UI thread
	 * through runOnUiThread.
	 */
	public void createSocket(final Activity context,
			final WindowManager windowManager, final LayoutParams params,
			final RelativeLayout layoutChatHead) {

		mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

			@Override
			public void call(final Object... args) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// An exception from addView is swallowed, leaving the flag false so a
							// later connect tries again.
							if (layoutChatHead != null && !isAddedHeader) {
								windowManager.addView(layoutChatHead, params);
								isAddedHeader = true;
							}
						} catch (Exception e) {

						}

						// join the room
						if (!userName.equalsIgnoreCase("")
								&& !roomName.equalsIgnoreCase("")
								&& !isConectSocket) {
							JSONObject userInfo = new JSONObject();
							try {
								userInfo.put("userName", userName);
								userInfo.put("userImg", userImg);
								userInfo.put("userID", userid);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							mSocket.emit("joinRoom", roomName, userInfo);
							isFirstJoin = true;
							isConectSocket = true;
						}
					}
				});
			}

		}).on("message", new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// A chat message carries the sender's name first and a JSON second holding
						// userID, img and message.
						if (!args.toString().equals("") && args.length > 0
								&& args[0] != null) {
							try {
								String username = args[0].toString();
								JSONObject data = (JSONObject) args[1];

								String userID = "";
								if (data.has("userID")) {
									if (!data.isNull("userID")) {
										userID = data.getString("userID");
									}
								}
								// show unread mgs icon
								if (rlChat.getVisibility() == View.GONE
										&& isCloseChat) {
									rlChat.setVisibility(View.VISIBLE);
								}

								// The user's own messages and those with no sender name show the
								// plain message icon; other senders show their avatar.
								if (userid.equals(userID)
										|| username.equalsIgnoreCase("")) {
									ivIconChat.setImageResource(R.drawable.ic_message_circle);
								} else {

									String urlImage = "";
									if (data.has("img")) {
										if (!data.isNull("img")) {
											urlImage = data.getString("img");
										}
									}

									if (!urlImage.equalsIgnoreCase("")) {

										// A path beginning with "/" is relative to the app domain,
										// so "/img/a.png" becomes the domain followed by
										// "/img/a.png"; any other value is loaded as it is,
										// cropped to a 200 by 200 circle.
										if (urlImage.indexOf("/") == 0) {
											urlImage = mainAppDomain
													+ urlImage;
											Picasso
													.with(context)
													.load(urlImage)
													.transform(
															new CircleTransform())
													.error(
															R.drawable.ic_message_circle)
													.resize(200, 200)
													.centerCrop()
													.placeholder(
															R.drawable.ic_message_circle)
													.into(ivIconChat);
										} else {
											Picasso
													.with(context)
													.load(urlImage)
													.transform(
															new CircleTransform())
													.error(
															R.drawable.ic_message_circle)
													.resize(200, 200)
													.centerCrop()
													.placeholder(
															R.drawable.ic_message_circle)
													.into(ivIconChat);
										}
									} else {
										ivIconChat
												.setImageResource(R.drawable.ic_message_circle);
									}
								}

								// Text is shown only when the event names a user ID, prefixed "Me:
								// " for the user's own messages and with the sender's name
								// otherwise.
								if (!userID.equals("")) {
									if (userid.equals(userID)) {
										tvMsg.setText("Me: "
												+ data.getString("message"));
									} else {
										tvMsg
												.setText(username
														+ ": "
														+ data
																.getString("message"));
									}
								}
							} catch (JSONException e) {
							}
						} else {
							Toast.makeText(context, "socket disconnect",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).on("join", new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A join event's JSON carries message, count, userID and img; a
							// missing message key throws and the event is dropped by the catch.
							JSONObject data = (JSONObject) args[1];
							String message = data.getString("message");
							// show unread mgs icon
							if (rlChat.getVisibility() == View.GONE
									&& isCloseChat) {
								rlChat.setVisibility(View.VISIBLE);
							}
							String numUser = "0";
							if (data.has("count")) {
								if (!data.isNull("count")) {
									numUser = data.getString("count");
								}
							}

							String userID = "";
							if (data.has("userID")) {
								if (!data.isNull("userID")) {
									userID = data.getString("userID");
								}
							}

							// When no encrypted ID is stored yet, the one the server reports is
							// adopted and saved for later sessions.
							if (!userID.equals("") && userid.equals("")) {
								userid = userID;
								appPref.saveSharedPref(context,
										Keys.USER_REG_ID_ENCRYPT.getVal(),
										userID);
							}

							if (!message.equalsIgnoreCase("")) {

								if (isFirstJoin) {
									isFirstJoin = false;

									// The count includes the user, so a count of 3 reads "let's
									// chat with 2 other users", 2 reads "1 other user", and 1 or
									// an unparsable count reads "You've joined".
									int num = 0;
									try {
										num = Integer.parseInt(numUser);
									} catch (Exception e) {

									}
									if (num > 1) {
										String msgJoin = "You've joined, let's chat with {0} other user{1}";
										String useFormat = "";
										if ((num - 1) > 1) {
											useFormat = "s";
										}
										tvMsg
												.setText(msgJoin
														.replace(
																"{0}",
																(num - 1) + "")
														.replace("{1}",
																useFormat));
									} else {
										tvMsg.setText("You've joined");
									}

								} else {
									// Joins after the first announce the newcomer by the event's
									// message text.
									tvMsg.setText(message
											+ " joined, click here to starting a chat");
								}

								String urlImage = "";
								if (data.has("img")) {
									if (!data.isNull("img")) {
										urlImage = data.getString("img");
									}
								}

								if (!urlImage.equalsIgnoreCase("")) {

									if (urlImage.indexOf("/") == 0) {
										urlImage = mainAppDomain + urlImage;
										Picasso
												.with(context)
												.load(urlImage)
												.transform(new CircleTransform())
												.error(
														R.drawable.ic_message_circle)
												.resize(200, 200).centerCrop()
												.placeholder(
														R.drawable.ic_launcher)
												.into(ivIconChat);
									} else {
										Picasso
												.with(context)
												.load(urlImage)
												.transform(new CircleTransform())
												.error(
														R.drawable.ic_message_circle)
												.resize(200, 200).centerCrop()
												.placeholder(
														R.drawable.ic_launcher)
												.into(ivIconChat);
									}
								} else {
									ivIconChat
											.setImageResource(R.drawable.ic_message_circle);
								}

								// The badge shows the count as sent, or "0" when the event has
								// none.
								tvNumUser.setText(numUser);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).on("leave", new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {

							// show unread mgs icon
							if (rlChat.getVisibility() == View.GONE
									&& isCloseChat) {
								rlChat.setVisibility(View.VISIBLE);
							}

							// A leave event has the same JSON shape as a join, and its message
							// names who left.
							JSONObject data = (JSONObject) args[1];
							String message = data.getString("message");
							String numUser = "0";
							if (data.has("count")) {
								if (!data.isNull("count")) {
									numUser = data.getString("count");
								}
							}

							if (!message.equalsIgnoreCase("")) {
								tvMsg.setText(data.getString("message")
										+ " leaved room");
								String urlImage = "";
								if (data.has("img")) {
									if (!data.isNull("img")) {
										urlImage = data.getString("img");
									}
								}

								if (!urlImage.equalsIgnoreCase("")) {

									if (urlImage.indexOf("/") == 0) {
										urlImage = mainAppDomain + urlImage;
										Picasso
												.with(context)
												.load(urlImage)
												.transform(new CircleTransform())
												.error(
														R.drawable.ic_message_circle)
												.resize(200, 200).centerCrop()
												.placeholder(
														R.drawable.ic_launcher)
												.into(ivIconChat);
									} else {
										Picasso
												.with(context)
												.load(urlImage)
												.transform(new CircleTransform())
												.error(
														R.drawable.ic_message_circle)
												.resize(200, 200).centerCrop()
												.placeholder(
														R.drawable.ic_launcher)
												.into(ivIconChat);
									}
								} else {
									ivIconChat
											.setImageResource(R.drawable.ic_message_circle);
								}

								tvNumUser.setText(numUser);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// Only the joined flag is cleared here; the chat head stays in the window.
				TopicDetailActivity.isConectSocket = false;
			}
		});

		// Connecting after every handler is registered means no early event arrives unhandled.
		mSocket.connect();
	}

	/***
	 * Open Chat Topic Socket IO
	 */
	private void openChat() {

		// If the stored encrypted ID differs from the one in use, the user has changed, so the old
		// room is left and the socket dropped before reconnecting with the stored identity; either
		// way startSocket may prompt for a name and opens the chat once joined.
		String userIDNew = appPref.getSharedPref(this,
				Keys.USER_REG_ID_ENCRYPT.getVal());
		userImg = appPref.getSharedPref(this, Keys.USER_REG_IMAGE.getVal());
		if (Utils.isConnectionAvailable(TopicDetailActivity.this)) {
			if (!userIDNew.equals(userid)) {

				if (mSocket != null) {
					mSocket.emit("leaveRoom", roomName, userName);
					mSocket.disconnect();
					userName = "";
					userImg = "";
					mSocket = null;
				}
				isConectSocket = false;
				userid = appPref.getSharedPref(this,
						Keys.USER_REG_ID_ENCRYPT.getVal());
				userName = appPref.getSharedPref(this,
						Keys.USER_REG_NAME.getVal());
				userImg = appPref.getSharedPref(this,
						Keys.USER_REG_IMAGE.getVal());

				startSocket(userName, userImg, roomName, true, true);
			} else {
				startSocket(userName, userImg, roomName, true, true);
			}
		} else {
			// Without a network connection the joined flag is cleared, so the next attempt builds
			// a new socket.
			isConectSocket = false;
			Toast.makeText(this, getString(R.string.alert_no_connection),
					Toast.LENGTH_SHORT).show();
		}

	}

	/***
	 * show the random message
	 */
	protected void showRandomMessage() {
		// Falls back to 5 when the stored range is missing or not a number; the message shows only
		// when the random draw is 0 and a message is stored.
		int iMax = 5;
		try {
			iMax = Integer.parseInt(appPref.getSharedPref(this,	Keys.APP_RAD_ADV.getVal()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String randomMessage = appPref.getSharedPref(this, Keys.APP_RAD_SMG.getVal());

		if (Utils.getRandomInRange(iMax) == 0 && !randomMessage.equalsIgnoreCase("")) {
			Toast.makeText(this, randomMessage,Toast.LENGTH_LONG).show();
		}
	}

	/***
	 * open test page
	 */
	private void openTestPage() {
		// Same gate as downloading: registration, then login, and only a logged-in user gets the
		// test fragment.
		int checkUserID = userBL.checkUser(this);
		if (checkUserID == -2) {
			if (MainActivity.fm != null) {
				FragmentTransaction ft = MainActivity.fm
						.beginTransaction();
				Fragment fragment = new RegisterActivateFragment();
				fragment.setRetainInstance(false);
				ft.replace(R.id.fragment_content, fragment,
						"RegisterActivateFragment");
				ft.addToBackStack("RegisterActivateFragment");
				ft.commit();
			}
		} else if (checkUserID == -1) {
			dialogLogin = new DialogLogin(TopicDetailActivity.this, 3,
					popupCallback);
			dialogLogin.show();
		} else {
			Bundle loadInfo = new Bundle();

			// The whole detail object travels to the test fragment in its arguments, so the topic
			// must have loaded first.
			loadInfo.putSerializable("topicDetailInfo", topicDetailInfo);

			// The test replaces MainActivity's content area and goes on the back stack, so back
			// returns to this page.
			if (MainActivity.fm != null) {
				FragmentTransaction ft = MainActivity.fm
						.beginTransaction();
				Fragment fragment = new TopicTestFragment();
				fragment.setRetainInstance(false);
				fragment.setArguments(loadInfo);
				ft.replace(R.id.fragment_content, fragment,
						"TopicTestFragment");
				ft.addToBackStack("TopicTestFragment");
				ft.commit();
			}
		}
	}

	private void shareFacebook() {
		// The object's properties come from the loaded detail, with image paths made absolute by
		// the domain.
		ShareOpenGraphObject objectShare = new ShareOpenGraphObject.Builder()
				.putString("og:type", "english-podcast:topic")
				.putString("fb:app_id", getResources().getString(R.string.fb_app_id))
				.putString("fb:explicitly_shared", "true")
				.putString("og:url", mainAppDomain)
				.putString("og:title", topicDetailInfo.getITEM_NAME())
				.putString("og:image", mainAppDomain + topicDetailInfo.getITEM_IMG())
				.putString("og:description", topicDetailInfo.getITEM_DESC()).build();

		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType("english-podcast:share")
				.putObject("topic", objectShare).putString("message", "Listening to " + topicDetailInfo.getITEM_NAME()).build();

		// The preview property must match the key under which the object was put into the action,
		// here "topic".
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("topic").setAction(action)
				.build();
		ShareDialog.show(this, content);
	}

	/**
	 * Method which updates the SeekBar primary progress by current song
	 * playing position
	 */
	private void primarySeekBarProgressUpdater() {
		// Progress is the played share as a percentage, e.g. 30,000 ms of 120,000 ms gives 0.25
		// times 100 = 25. The method reposts itself every second only while playing, so pausing
		// ends the chain until the next play task calls it again.
		seekBarProgress
				.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	/***
	 * disable swipe view back
	 */
	@Override
	public void onStart() {
		// Swiping is disabled while this page shows and enabled again in onStop; the play and test
		// buttons come back only when the topic has already loaded, since onStop hides the play
		// button.
		MainActivity.viewActionsContentView.setSwipingEnabled(false);
		if (topicDetailInfo != null) {
			MainActivity.showPlayButton(true);
			if (topicDetailInfo.getITEM_IS_TEST()) {
				MainActivity.showTestButton(true);
			}
		}
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops MainActivity's fragment stack instead of finishing; the volume keys change the
		// music stream on key down; true is returned for every key, so none falls through to
		// default handling.
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.fm.popBackStack();
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (action == KeyEvent.ACTION_DOWN) {
					try {
						audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (action == KeyEvent.ACTION_DOWN) {
					try {
						audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The chat head is taken off the window while the page is paused; the flag stays true so
		// onResume adds it back.
		try {
			if (layoutChatHead != null && isAddedHeader) {
				windowManager.removeView(layoutChatHead);
			}
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			if (layoutChatHead != null && isAddedHeader) {
				windowManager.addView(layoutChatHead, params);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	/***
	 * enable swipe view back
	 */
	@Override
	public void onStop() {
		// Removing the head again after onPause throws for a view that is not attached, and the
		// catch absorbs that.
		MainActivity.viewActionsContentView.setSwipingEnabled(true);
		MainActivity.showPlayButton(false);
		super.onStop();

		try {
			if (layoutChatHead != null && isAddedHeader) {
				windowManager.removeView(layoutChatHead);
			}
		} catch (Exception e) {
		}

	}

	/***
	 * destroy process
	 */
	@Override
	public void onDestroy() {

		// The pending request, loading timer and event subscription are stopped first, so no late
		// reply or event reaches a destroyed page.
		if (downloadAsyncTask != null) {
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}

		timer.cancel();
		EventBus.getDefault().unregister(this);
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				btnPlay.setBackgroundResource(R.drawable.ico_play);
			}
			// the seek bar updater reads the player, so it stops before the player is released
			handler.removeCallbacksAndMessages(null);
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The static chat state is reset so the next detail page starts a new socket and adds its
		// own chat head.
		isConectSocket = false;
		isAddedHeader = false;
		if (mSocket != null) {
			mSocket.emit("leaveRoom", roomName, userName);
			mSocket.disconnect();
			userName = "";
			roomName = "";
			userImg = "";
		}

		try {
			// Unlike onPause, removal is tried whatever the flag says, with failures absorbed.
			if (layoutChatHead != null) {
				windowManager.removeView(layoutChatHead);
			}
		} catch (Exception e) {
		}

		windowManager = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}

	/***
	 * call back data from server
	 */
	@Override
	public void jsonCallback(Object data, int processID, int index) {

		// Process 9 carries the topic detail, which fills the header, picks the tab set, stops the
		// loading animation and finally starts the chat with the stored identity.
		if (processID == 9) {
			if (data != null) {
				MainActivity.showPlayButton(true);
				topicDetailInfo = (TopicDetail) data;
				MainActivity.showTestButton(topicDetailInfo.getITEM_IS_TEST());

				Utils.showImage(CachedFolder.LARGE.getIndex(), mainAppDomain + topicDetailInfo.getITEM_IMG(), ivTopic, imageLoader, options);

				tvTitle.setText(topicDetailInfo.getITEM_NAME());
				tvDesc.setText(topicDetailInfo.getITEM_DESC());
				topicThumb = topicDetailInfo.getITEM_IMG();
				roomName = topicDetailInfo.getITEM_CODE();

				int number = topicDetailInfo.getITEM_COUNT_DOWN();
				// German grouping uses a dot, so 12345 downloads show as "12.345".
				String format = NumberFormat.getNumberInstance(Locale.GERMAN).format(number);
				tvStatus.setText(topicDetailInfo.getITEM_DATE() + " - Download: "+ format);

				// Topics with a test get the four-tab adapter with highest scores; the detail is
				// stored before either adapter is made because their getItem reads it.
				if (topicDetailInfo.getITEM_IS_TEST()) {
					adapter4 = new MyPagerAdapter4(getSupportFragmentManager());
					viewpager.setAdapter(adapter4);
				} else {
					adapter = new MyPagerAdapter(getSupportFragmentManager());
					viewpager.setAdapter(adapter);
				}

				// The 4 dp gap between pages is converted to pixels for this screen's density.
				final int pageMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
								.getDisplayMetrics());
				viewpager.setPageMargin(pageMargin);

				tabs.setViewPager(viewpager);

				timer.cancel();
				llLoading.setVisibility(View.GONE);

				if (!topicDetailInfo.getITEM_LIKE_URL().equalsIgnoreCase("")) {

					likeView.setVisibility(View.VISIBLE);
					likeView.setObjectIdAndType(topicDetailInfo
							.getITEM_LIKE_URL(), ObjectType.OPEN_GRAPH);
				}

				if (topicDetailInfo.getITEM_IS_TEST() && isShowRemider) {
					// show remider
					rlRemider.startAnimation(AniScrollUp);
					rlRemider.setVisibility(View.VISIBLE);
				}

				userName = appPref.getSharedPref(this, Keys.USER_REG_NAME.getVal());
				userImg = appPref.getSharedPref(this, Keys.USER_REG_IMAGE.getVal());

				// A logged-in user whose stored image is empty or the text "null" first fetches
				// the profile as process 19, and the socket starts in that branch; everyone else
				// connects directly.
				int checkUserID = userBL.checkUser(TopicDetailActivity.this);
				if (checkUserID > 0) {

					if (!userImg.equals("") && !userImg.equals("null")
							&& userImg != null) {
						startSocket(userName, userImg, roomName, false, false);
					} else {

						// The plain user ID is stored as text and must parse as a number here.
						int userID = Integer.parseInt(appPref.getSharedPref(this,Keys.USER_REG_ID.getVal()));
						if(userID > 0){
							List<String> paramsName = new ArrayList<String>();
							List<String> paramsValue = new ArrayList<String>();
								paramsName.add("userID");
								paramsValue.add(userID + "");


							new DownloadAsyncTask(this,"api/v2/user/getProfile", 19, this,true,HTTP_VERB.POST.getVal(), paramsName, paramsValue);
						}
					}

				} else {
					startSocket(userName, userImg, roomName, false, false);
				}
			}
		} else if (processID == 16) {
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				if (userInfo.getUserStatus() > 0) {
					new doDownloadTopic()
							.execute(mainAppDomain
									+ topicDetailInfo.getITEM_AUDIO());
				} else {
					Toast
							.makeText(
									this,
									"Sorry, you have exceeded the maximum amount of downloads ("
											+ appPref
													.getSharedPref(
															this,
															Keys.APP_DWN
																	.getVal())
											+ ") per day.",
									Toast.LENGTH_LONG).show();
				}
			}
		} else if (processID == 17) {
			// Any reply to the ad-click report marks it as sent; a positive status also tells the
			// user they earned a download.
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				if (userInfo.getUserStatus() > 0) {
					Toast.makeText(this, "Let's enjoy, you've earned 1 more download", Toast.LENGTH_SHORT).show();
				}
				bIsClicked = true;
			}
		} else if (processID == 19) {
			// Process 19 supplies the profile image, which is trimmed, saved and then used to join
			// the chat.
			if (data != null) {
				UserProfile userProfile = (UserProfile) data;
				userImg = userProfile.getAcc_Img().trim();

				appPref.saveSharedPref(this, Keys.USER_REG_IMAGE.getVal(), userImg);

				startSocket(userName, userImg, roomName, false, false);
			}
		}
	}

	/***
	 * error callback
	 */
	@Override
	public void jsonError(String msg, int processID) {
		Utils.showErrorMessage(TopicDetailActivity.this, msg);
	}

	/***
	 * on buffering update callback
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The first buffering update means the stream has started loading, so the wait dialog
		// goes; the buffered percent fills the secondary bar.
		if (pPlayDialog != null) {
			pPlayDialog.dismiss();
		}
		seekBarProgress.setSecondaryProgress(percent);
	}

	/***
	 * on completion callback
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		btnPlay.setBackgroundResource(R.drawable.ico_play);
	}

	/***
	 * seek bar touch callback
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Seeks only while playing, to the length divided by 100 in whole milliseconds times the
		// progress, e.g. 125,400 ms at 50 gives 1,254 times 50 = 62,700 ms. Returning false lets
		// the seek bar handle the touch as well.
		if (v.getId() == R.id.SeekBar) {
			/**
			 * Seekbar onTouch event handler. Method which seeks MediaPlayer to
			 * seekBar primary progress position
			 */
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100)
						* sb.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
		}
		return false;
	}

	/***
	 * 
	 * pop up callback
	 */
	@Override
	public void popUpCallback(Object data, int processID, Object obj, int num,
			int index) {

		// Process 2 carries the keyword entered for a share and starts the share flow with the
		// topic's name, description and absolute image.
		if (processID == 2) {
			// share on fb
			String keyword = (String) data;
			FacebookPostInfo facebookInfo = new FacebookPostInfo(
					topicDetailInfo.getITEM_NAME(), keyword,
					topicDetailInfo.getITEM_DESC(), mainAppDomain
							+ topicDetailInfo.getITEM_IMG(), mainAppDomain, 0);

			new ShareOnFacebook(this, facebookInfo, popupCallback)
					.loginToFacebook();

		} else if (processID == 0) {
			// Process 0 resets the download count for a logged-in user as process 18, then
			// rebuilds the socket with the stored identity and opens the chat; for others the data
			// is shown as text.
			int checkUserID = userBL.checkUser(TopicDetailActivity.this);
			if (checkUserID > 0) {
				List<String> paramsName = new ArrayList<String>();
				List<String> paramsValue = new ArrayList<String>();
				paramsName.add("userID");
				paramsValue.add(checkUserID + "");
				downloadAsyncTask = new DownloadAsyncTask(TopicDetailActivity.this,
						"api/v2/user/resetDownload", 18,
						TopicDetailActivity.this, false, HTTP_VERB.POST.getVal(),
						paramsName, paramsValue);

				Toast.makeText(this,
						"Enjoy the app with more download",
						Toast.LENGTH_SHORT).show();

				isConectSocket = false;

				if (mSocket != null) {
					mSocket.emit("leaveRoom", roomName, userName);
					mSocket.disconnect();
					userName = "";
					userImg = "";
					mSocket = null;
				}

				userid = appPref.getSharedPref(this, Keys.USER_REG_ID_ENCRYPT.getVal());
				userName = appPref.getSharedPref(this,Keys.USER_REG_NAME.getVal());
				userImg = appPref.getSharedPref(this, Keys.USER_REG_IMAGE.getVal());
				startSocket(userName, userImg, roomName, false, true);
			} else {
				Toast.makeText(this, data.toString(), Toast.LENGTH_SHORT).show();
			}
		} else if (processID == 3) {
			// handle login
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				dialogLogin.dismiss();

				appPref.saveUserInfo(TopicDetailActivity.this, userInfo);
				if (userInfo.getUserStatus() == 0) {

					BundleInfo bundleInfo = new BundleInfo("1");
					Bundle loadInfo = new Bundle();
					loadInfo.putParcelable("BundleInfo", bundleInfo);

					if (MainActivity.fm != null) {
						FragmentTransaction ft = MainActivity.fm
								.beginTransaction();
						Fragment fragment = new RegisterActivateFragment();
						fragment.setRetainInstance(false);
						fragment.setArguments(loadInfo);
						ft.replace(R.id.fragment_content, fragment,
								"RegisterActivateFragment");
						ft.addToBackStack("RegisterActivateFragment");
						ft.commit();
					}
				} else {
					isConectSocket = false;
					if (mSocket != null) {
						mSocket.emit("leaveRoom", roomName, userName);
						mSocket.disconnect();
						userName = "";
						userImg = "";
						mSocket = null;
					}
					userid = userInfo.getUserEncryptionID();
					userName = userInfo.getUserName();
					userImg = userInfo.getUserImage();
					startSocket(userName, userImg, roomName, false, true);
					Toast.makeText(this,
							"Welcome back " + userInfo.getUserName(),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (processID == 4) {
			// Process 4 confirms a password reset, naming the address taken from the user name.
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				dialogLogin.dismiss();
				(new DialogOK(this,
						"A new password has been sent to your e-mail address ["
								+ userInfo.getUserName() + "]", "")).show();
			}
		} else if (processID == 7) { // chat name entered
			// Process 7 brings a name and image pair from the chat name dialog; the joined flag is
			// cleared so startSocket builds a fresh socket with them.
			if (data != null) {
				Toast.makeText(this,
						"Please wait while we connect you to server",
						Toast.LENGTH_LONG).show();
				String[] userInfo = (String[]) data;
				isConectSocket = false;
				userName = userInfo[0];
				userImg = userInfo[1];
				startSocket(userName, userImg, roomName, false, true);
			}
		}
	}

	@Subscribe
	public void onEvent(String type) {
		// Any other poster of the "refeshsocket" string makes this page drop its socket and
		// reconnect with the stored identity, opening the chat once joined.
		if (type.equals("refeshsocket")) {
			isConectSocket = false;
			if (mSocket != null) {
				mSocket.emit("leaveRoom", roomName, userName);
				mSocket.disconnect();
				userName = "";
				userImg = "";
				mSocket = null;
			}
			userid = appPref.getSharedPref(this,Keys.USER_REG_ID_ENCRYPT.getVal());
			userName = appPref.getSharedPref(this,Keys.USER_REG_NAME.getVal());
			userImg = appPref.getSharedPref(this,Keys.USER_REG_IMAGE.getVal());

			startSocket(userName, userImg, roomName, false, true);
		}

	}

	/***
	 * 
	 * class for view pager adapter
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Tab titles follow the order of the cases in getItem; the fragments are built only when
		 * the pager first needs each position, from the detail loaded by then.
		 */
		private final String[] TITLES = { "Dialog", "Vocabulary", "Comments" };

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
				frag = TopDetailContentFragment.newInstance(position,
						topicDetailInfo.getITEM_CONTENT());
				break;
			case 1:
				frag = TopDetailVocFragment.newInstance(position,
						topicDetailInfo.getVocabulary());
				break;
			case 2:
				frag = TopDetailCommentFragment.newInstance(position,
						topicDetailInfo.getComments(), topicID);
				break;
			}
			return frag;

		}

	}

	/***
	 * 
	 * class for view pager adapter
	 */
	public class MyPagerAdapter4 extends FragmentPagerAdapter {
		/**
		 * Same as the three-tab adapter, with the highest-score tab third, which takes the test
		 * URL, and comments moved to the fourth position.
		 */
		private final String[] TITLES = { "Dialog", "Vocabulary",
				"Highest Scores", "Comments" };

		public MyPagerAdapter4(FragmentManager fm) {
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
				frag = TopDetailContentFragment.newInstance(position,
						topicDetailInfo.getITEM_CONTENT());
				break;
			case 1:
				frag = TopDetailVocFragment.newInstance(position,
						topicDetailInfo.getVocabulary());
				break;
			case 2:
				frag = TopicHighestScoreFragment
						.newInstance(topicDetailInfo.getITEM_TEST_URL());
				break;
			case 3:
				frag = TopDetailCommentFragment.newInstance(position,
						topicDetailInfo.getComments(), topicID);
				break;
			}
			return frag;

		}

	}

	/**
	 * Class download topic to sdcard
	 * 
	 */
	class doDownloadTopic extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays cancellable; cancelling only hides it while the download continues.
			pDialog = new ProgressDialog(TopicDetailActivity.this);
			pDialog.setMessage("Downloading file. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);

			// The file name is the hex form of a random double's bits with the topic ID appended,
			// so repeated downloads of one topic get different names.
			sAudioName = Long.toHexString(Double.doubleToLongBits(Math
					.random())) + topicID;
			// The topic is recorded as downloaded before any byte arrives, which is why the icon
			// switches at once and a failure must remove the record.
			db.insertTopicDownload(topicDetailInfo, topicThumb, sAudioName);

			btnDownload.setBackgroundResource(R.drawable.ico_downed);

			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Toast.makeText(TopicDetailActivity.this,
							"Topic is downloading in background. You can access it in a while later in My Topic menu",
							Toast.LENGTH_LONG).show();
					// Marks the download as still running in the background until onPostExecute
					// clears it.
					isCancelDownloading = true;
				}
			});

			pDialog.show();

		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			File file = new File(extStorageDirectory);
			// Creates the userData folder and any missing parents before the file is opened in it.
			file.mkdirs();
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream
				OutputStream output = new FileOutputStream(extStorageDirectory
						+ sAudioName);

				// Bytes are copied in 1 KB chunks and progress is published after each one.
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					// Progress is total times 99 over the content length, kept in a long, e.g.
					// 512,000 of 1,024,000 bytes gives 49.
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress(""
							+ (int) ((total * 99) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				e.printStackTrace();
				// The topic was recorded as downloaded in onPreExecute; without its audio it is
				// taken out again, so it can be downloaded later.
				db.deleteTopic(Integer.parseInt(topicID));
				new File(extStorageDirectory + sAudioName).delete();
				return e.toString();
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the notification
			pDialog.dismiss();
			// Cleared on both outcomes so the download button stops reporting a background
			// download.
			isCancelDownloading = false;
			// A failed download (its error) leaves the topic to be downloaded again.
			if (file_url != null) {
				// The icon goes back to undownloaded because the failure removed the local record.
				btnDownload.setBackgroundResource(R.drawable.ico_down);
				Utils.showErrorUnexpected(TopicDetailActivity.this);
			}
		}

	}

	/**
	 * Class play audio stremming on link
	 * 
	 */
	class doPlayTopic extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog appears only before the first prepare; later taps toggle at once.
			if (!isAudioStart) {
				pPlayDialog = new ProgressDialog(TopicDetailActivity.this);
				pPlayDialog.setMessage("Please wait...");
				pPlayDialog.setCancelable(true);
				pPlayDialog.show();
			}
		}

		/**
		 * Preparing the media player in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			if (!isAudioStart) {
				try {
					// Preparing is synchronous and may block on the network, which is why it runs
					// here off the main thread.
					mediaPlayer.setDataSource(f_url[0]);
					mediaPlayer.prepare();
					isAudioStart = true;
				} catch (Exception e) {
					e.printStackTrace();
					// back to idle, so the next tap can set the source again
					mediaPlayer.reset();
				}
			}

			// Read on every tap, so a prepared player always has a current duration for the seek
			// math.
			mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
			return null;
		}

		/**
		 * After completing background task toggle play and pause
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Only a prepared player is started or paused; the icon follows its new state.
			if (!isAudioStart) {
				// the audio could not be prepared, so there is nothing to play
				Utils.showErrorUnexpected(TopicDetailActivity.this);
			} else if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				btnPlay.setBackgroundResource(R.drawable.ico_pause);
			} else {
				mediaPlayer.pause();
				btnPlay.setBackgroundResource(R.drawable.ico_play);
			}

			// Restarts the once-a-second progress chain, which ends again at the first check after
			// a pause.
			primarySeekBarProgressUpdater();

			// On failure no buffering update will come to close the wait dialog, so it is
			// dismissed here.
			if (!isAudioStart) {
				if (pPlayDialog.isShowing()) {
					pPlayDialog.dismiss();
				}
			}
		}
	}

}
