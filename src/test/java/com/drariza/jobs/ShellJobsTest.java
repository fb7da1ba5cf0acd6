/*
 * Drives the app's shell from launch under Robolectric against the StandIns store: the splash and
 * start, the side menu and back handling on MainActivity, the Home list with its ads and
 * pull-to-refresh, the update and push notifications, About, and the home-screen widget with
 * MusicService. Tests reach pages through AppHost, wait with AppHost.runUntil polls, and read
 * started activities, services and notifications from Robolectric shadows. Shared state that a
 * test changes, such as the server being down or a store topic's name, is put back in @After or in
 * finally. ShadowWidgets sends updateAppWidget by provider to every widget id, so the widget view
 * the test holds receives the updates.
 */
package com.drariza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.drariza.dialog.DialogLogin;
import com.drariza.entities.AppAds;
import com.drariza.entities.NotificationInfo;
import com.drariza.entities.TopicDetail;
import com.drariza.entities.TopicVocabulary;
import com.drariza.entities.UserInfo;
import com.drariza.host.AppHost;
import com.drariza.learningEnglish.*;
import com.drariza.service.MusicService;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.WidgetUtils;
import com.drariza.widgets.MyWidgetProvider;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.Store;

/** Start, side menu, Home, About and the home-screen widget, run from SplashActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellJobsTest.ShadowWidgets.class)
public class ShellJobsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@After
	public void serverUp() {
		// Runs after every test, so a test that took the server down, even one that failed, does
		// not leave it down for the next test.
		AppHost.serverDown(false);
	}

	@Test
	public void startOnlineSavesTheSettingsAndShowsHomeWithTheAds() throws Exception {
		HomeActivity home = AppHost.page(AppHost.launch(), HomeActivity.class);
		AppPreferences pref = new AppPreferences();
		// At start the URL and version come from the server's settings and are kept in
		// AppPreferences.
		assertEquals(StandIns.baseUrl(), pref.getAppURL(ctx, ""));
		assertEquals("1.11", pref.getSharedPref(ctx, AppPreferences.Keys.APP_VERSION.getVal()));
		// Home receives the ads and the notification info as serializable extras of its intent.
		List<AppAds> ads = (List<AppAds>) home.getIntent().getSerializableExtra("AppAds");
		assertEquals("/img/ad1.png", ads.get(0).getITEM_IMG());
		assertEquals("", ((NotificationInfo) home.getIntent().getSerializableExtra("NotificationInfo")).getMsgKey());
	}

	@Test
	public void serverFailingStartShowsHomeWithTheCachedCategories() throws Exception {
		// With the server failing, Home must still list its categories from what was cached.
		AppHost.serverDown(true);
		HomeActivity home = AppHost.page(AppHost.launch(), HomeActivity.class);
		assertTrue(AppHost.texts(homeList(home)).contains("6 Minute English"));
	}

	@Test
	public void offlineStartOpensMyTopicsAfterOneSecond() throws Exception {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing has started before the second has passed.
		assertNull(app.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = app.getNextStartedActivity();
		// The offline intent carries no extras.
		assertNull(next.getExtras());
		Activity myTopics = AppHost.page(Robolectric.buildActivity(MainActivity.class, next).setup().get(), MyTopicActivity.class);
		assertTrue(AppHost.texts(myTopics.getWindow().getDecorView()).toString().contains("My topics"));
	}

	@Test
	public void sideMenuOpensEachPageAndHomeGoesBackToTheRoot() throws Exception {
		MainActivity main = AppHost.launch();
		AppHost.page(main, HomeActivity.class);
		main.findViewById(R.id.btn_menu).performClick();
		// The menu button toggles the side menu open and closed.
		assertTrue(MainActivity.viewActionsContentView.isActionsShown());
		main.findViewById(R.id.btn_menu).performClick();
		assertFalse(MainActivity.viewActionsContentView.isActionsShown());
		// Items, pages and titles are matched by index; Share and Feedback both open
		// CommentActivity and are told apart by their titles.
		int[] items = { R.id.btnMyTopic, R.id.btnFeed, R.id.btnBookmark, R.id.btnShare, R.id.btnRanking, R.id.btnFeedback };
		Class<?>[] pages = { MyTopicActivity.class, LatestFeedActivity.class, BookmarkActivity.class, CommentActivity.class,
				RankingActivity.class, CommentActivity.class };
		String[] titles = { "My topics", "Latest feeds", "Topic", "Tell a friend", "Highest score", "Feedback" };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(R.id.btn_menu).performClick();
			main.findViewById(items[i]).performClick();
			Activity page = AppHost.page(main, pages[i].asSubclass(Activity.class));
			assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(titles[i]));
			assertFalse(MainActivity.viewActionsContentView.isActionsShown());
			// Each menu page replaces the one before it instead of stacking on it, so the back
			// stack stays at one entry.
			assertEquals(1, MainActivity.fm.getBackStackEntryCount());
		}
		// turning the device keeps the page the menu opened
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(close(main)).get();
		assertEquals(1, MainActivity.fm.getBackStackEntryCount());
		assertTrue(AppHost.texts(AppHost.page(main, CommentActivity.class).getWindow().getDecorView()).contains("Feedback"));
		// The shown invites are counted before and after the tap, so invites from earlier tests
		// don't matter.
		int invites = AppInviteDialog.getShown().size();
		main.findViewById(R.id.btnFacebook).performClick();
		assertEquals(invites + 1, AppInviteDialog.getShown().size());
		main.findViewById(R.id.btn_slider_home).performClick();
		AppHost.page(main, HomeActivity.class);
		// Home from the slider clears the back stack.
		assertEquals(0, MainActivity.fm.getBackStackEntryCount());
	}

	@Test
	public void profileItemOpensLoginOrActivationOrProfileByTheUserSignedIn() throws Exception {
		MainActivity main = AppHost.launch();
		AppHost.page(main, HomeActivity.class);
		main.findViewById(R.id.btnUser).performClick();
		// With no user saved, the profile item opens the login dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);
		ShadowDialog.getLatestDialog().dismiss();
		// With this UserInfo saved, the item opens RegisterActivateActivity; after sign-up, it
		// opens the profile.
		new AppPreferences().saveUserInfo(ctx, new UserInfo(7, "Not yet active", 0, "", ""));
		main.findViewById(R.id.btnUser).performClick();
		AppHost.page(main, RegisterActivateActivity.class);
		AppHost.signUp("shell" + System.nanoTime() + "@example.com");
		main.findViewById(R.id.btnUser).performClick();
		AppHost.page(main, UserProfileActivity.class);
	}

	@Test
	public void backClosesTheMenuThenPopsThePageThenAsksAndExitsOnYes() throws Exception {
		MainActivity main = AppHost.launch();
		// volume keys are left to the system
		assertFalse(AppHost.page(main, HomeActivity.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		main.findViewById(R.id.btnRanking).performClick();
		AppHost.page(main, RankingActivity.class);
		main.findViewById(R.id.btn_menu).performClick();
		// Back first closes the open menu and keeps the page.
		AppHost.back(main);
		assertFalse(MainActivity.viewActionsContentView.isActionsShown());
		AppHost.page(main, RankingActivity.class);
		// The next back pops Ranking to Home, and back on Home asks before exiting.
		AppHost.back(main);
		AppHost.page(main, HomeActivity.class);
		AppHost.back(main);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to exit?", ((TextView) ask.findViewById(R.id.lblMessage)).getText().toString());
		ask.findViewById(R.id.btnCancel).performClick();
		// Cancel keeps the activity running, and OK on the second ask finishes it.
		assertFalse(main.isFinishing());
		AppHost.back(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsEachCategoryWithTwoTopicsAndPullRefreshesIt() throws Exception {
		HomeActivity home = AppHost.page(AppHost.launch(), HomeActivity.class);
		ListView list = homeList(home);
		// Three categories, counting rows without the header and footer views.
		assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		List<String> row = AppHost.texts(firstRow(list));
		assertEquals("Everyday English", row.get(0));
		assertTrue(row.contains("At the coffee shop") && row.contains("Asking for directions"));
		final ListView shown = list;
		final PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.listView);
		// The topic name in the store is changed so the refresh must fetch new data, and it is put
		// back in finally for the other tests.
		String name = StandIns.store().topic(11).name;
		StandIns.store().topic(11).name = "Coffee to go";
		try {
			pullDown(pull);
			AppHost.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Each poll moves the main looper on by 100 ms, so delayed work posted by the
					// refresh can run.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					return !pull.isRefreshing() && AppHost.texts(shown).contains("Coffee to go");
				}
			});
		} finally {
			StandIns.store().topic(11).name = name;
		}
	}

	@Test
	public void homeThumbnailOpensTheTopicAndCoverOpensTheCategoryList() throws Exception {
		MainActivity main = AppHost.launch();
		ListView list = homeList(AppHost.page(main, HomeActivity.class));
		// ivRight is the row's second topic thumbnail, Asking for directions, and ivCover opens
		// the category's list.
		firstRow(list).findViewById(R.id.ivRight).performClick();
		shows(AppHost.page(main, TopicDetailActivity.class), "Asking for directions");
		AppHost.back(main);
		list = homeList(AppHost.page(main, HomeActivity.class));
		firstRow(list).findViewById(R.id.ivCover).performClick();
		shows(AppHost.page(main, TopicListActivity.class), "Making small talk");
	}

	@Test
	public void adBannerShowsRotatesAndOpensTheLinkOfTheAdShown() throws Exception {
		// Timer threads already running are recorded, so that only the threads started by this
		// launch are checked after closing.
		List<Thread> timers = timers();
		MainActivity main = AppHost.launch();
		final ImageView banner = (ImageView) AppHost.page(main, HomeActivity.class).findViewById(R.id.ivAds);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getDrawable() != null;
			}
		});
		// a tap opens the link of the ad shown, and the ads take turns every ten seconds after two
		final List<String> opened = new ArrayList<String>();
		// Each poll taps once and records the link opened; it ends once both ads' links have been
		// seen, which requires the rotation to have changed the ad.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				banner.performClick();
				opened.add(app.getNextStartedActivity().getDataString());
				return opened.contains("https://play.google.com/store/apps/details?id=com.drariza.learningEnglish")
						&& opened.contains("http://podcastapp.example/");
			}
		});
		// closing the app ends the ad rotation with it
		close(main);
		// Each Timer thread started by the launch must end within five seconds of the activity's
		// destroy.
		for (Thread t : timers()) {
			if (!timers.contains(t)) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void updateNoticeWhenTheServersVersionIsNewer() throws Exception {
		AppHost.page(AppHost.launch(), HomeActivity.class);
		// The first notification posted is the update notice; its text names the server's version
		// and its tap opens the store listing.
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("New version 1.11 update available.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("https://play.google.com/store/apps/details?id=com.drariza.learningEnglish",
				shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void pushRegistrationKeepsTheIdForTheNextAccountAndAMessageOpensItsTopic() throws Exception {
		String email = "push" + System.nanoTime() + "@example.com";
		shadowOf(AccountManager.get(ctx)).addAccount(new Account(email, "com.google"));
		MainActivity main = AppHost.launch();
		AppHost.page(main, HomeActivity.class);
		// The library's receiver only starts GCMIntentService; runGcmService builds and runs it,
		// as the system would.
		runGcmService();
		String id = AppHost.runUntil(new Callable<String>() {
			public String call() {
				return GCMRegistrar.isRegisteredOnServer(ctx) ? GCMRegistrar.getRegistrationId(ctx) : null;
			}
		});
		// The registration id is expected to begin with standin- and to be kept as DEVICEID.
		assertTrue(id.startsWith("standin-"));
		assertEquals(id, new AppPreferences().getSharedPref(ctx, AppPreferences.Keys.DEVICEID.getVal()));
		// The login dialog's account link, then the btnAdnroid button and OK in the form that
		// opens, create an account; the store's user for that email must then carry the device id.
		main.findViewById(R.id.btnUser).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvGetAccount2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity.fm.findFragmentById(R.id.fragment_content).getView().findViewById(R.id.btnAdnroid).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		assertEquals(id, AppHost.runUntil(new Callable<Store.User>() {
			public Store.User call() {
				return StandIns.store().userByEmail(email);
			}
		}).deviceId);

		// A push as the library receives it: type tpc with keyid 11 must become a notification
		// that opens topic 11.
		ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(ctx.getPackageName())
				.putExtra("message", "A new topic for you").putExtra("type", "tpc").putExtra("keyid", "11"));
		runGcmService();
		// Notifications are searched by their text, because the update notice is also there.
		Notification n = AppHost.runUntil(new Callable<Notification>() {
			public Notification call() {
				for (Notification n : shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
					if ("A new topic for you".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
						return n;
					}
				}
				return null;
			}
		});
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The tap goes through SplashActivity, which then opens the topic page.
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		shows(AppHost.page(AppHost.launch(tap), TopicDetailActivity.class), "At the coffee shop");
	}

	@Test
	public void aboutShowsTheVersionAndEmptiesTheDownloadedTopics() throws Exception {
		LocalDatabase db = new LocalDatabase(ctx);
		// The topic is stored as downloaded before launch; opening About must remove it.
		db.insertTopicDownload(new TopicDetail(11, "At the coffee shop", "", "", "", "", "", "", 0, 0, true, "", false, "",
				new ArrayList<TopicVocabulary>(), null, ""), "t11", "a11.wav");
		MainActivity main = AppHost.launch();
		AppHost.page(main, HomeActivity.class);
		main.findViewById(R.id.btnAbout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.texts(main.findViewById(R.id.fragment_content)).contains("English Podcast (1.0)"));
		assertFalse(db.isTopicDownload(11));
	}

	@Test
	public void widgetShowsTheStandInsItemsStartsMusicServiceAndNextShowsTheNext() throws Exception {
		View widget = widget();
		// Adding the widget starts MusicService.
		assertEquals(MusicService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// sync_button moves the widget to the next item.
		widget.findViewById(R.id.sync_button).performClick();
		waitForTitle(widget, "(Words in the News) - City plants a million trees");
	}

	@Test
	public void widgetImageOpensTheAppOnThatTopic() throws Exception {
		View widget = widget();
		// a tap after the process was restarted: the list in memory is empty again
		WidgetUtils.LIST_SOUND.clear();
		WidgetUtils.CLICK_CURRENT = 0;
		// The image tap must still open topic 11 with the in-memory list emptied and the index
		// reset.
		widget.findViewById(R.id.ivContenInfor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent splash = app.getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		shows(AppHost.page(AppHost.launch(splash), TopicDetailActivity.class), "At the coffee shop");
	}

	@Test
	public void musicServiceRotatesThroughEveryItem() throws Exception {
		View widget = widget();
		try {
			// the host's part: as on Android, URL.getContent() gives the stream (the JVM makes an AWT image of a PNG)
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
		waitForTitle(widget, "(Words in the News) - City plants a million trees");
		// Each 30 seconds of main-looper time moves the widget on one item: the second item after
		// create, the third after 30 s, and back to the first after 60 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitForTitle(widget, "(English at Work) - Answering the phone");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitForTitle(widget, "(Everyday English) - At the coffee shop");
		// each widget update starts the service again: one list fetch loop, ended with the service
		final int loops = fetchLoops();
		service.startCommand(0, 1).startCommand(0, 2);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fetchLoops() > loops;
			}
		});
		// A half-second pause gives any extra loop time to appear before the count is checked to
		// have grown by exactly one.
		Thread.sleep(500);
		assertEquals(loops + 1, fetchLoops());
		service.destroy();
		// Destroying the service must end its loop and bring the count back to where it was.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fetchLoops() == loops;
			}
		});
	}

	/** MusicService's list fetch loops now waiting for their next fetch. */
	private static int fetchLoops() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = Arrays.toString(stack);
			// A thread counts when its stack shows it sleeping inside MusicService code.
			n += frames.contains("java.lang.Thread.sleep") && frames.contains("com.drariza.service.MusicService") ? 1 : 0;
		}
		return n;
	}

	/** The threads of java.util.Timer now running. */
	private static List<Thread> timers() {
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// TimerThread is java.util.Timer's package-private thread class, so it is matched by
			// its name.
			if (t.getClass().getName().equals("java.util.TimerThread")) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** The activity is closed as the system closes it, its state saved first; gives that state. */
	private static Bundle close(Activity activity) {
		// Follows the system's order: pause, save state, stop and destroy, with the state saved
		// before the stop so it can be handed to a recreated activity.
		Bundle state = new Bundle();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
		return state;
	}

	/**
	 * The system's part for the widget: AppWidgetManager.updateAppWidget(ComponentName, ...) goes to the
	 * widget service, which Robolectric leaves out; here it updates every widget of the provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the overload taking ids, so the RemoteViews reach the views that
			// ShadowAppWidgetManager created.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Adds the widget to the home screen as in a new process, and returns its view once it shows the first item. */
	private View widget() throws Exception {
		// Starts StandIns and clears WidgetUtils' list and counter, so the widget loads its items
		// as a new process would.
		StandIns.startAll();
		WidgetUtils.LIST_SOUND.clear();
		WidgetUtils.CLICK_COUNT = 0;
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(ctx));
		// createWidget adds a widget for MyWidgetProvider, and getViewFor gives the view its
		// RemoteViews are applied to.
		View widget = manager.getViewFor(manager.createWidget(MyWidgetProvider.class, R.layout.widget_layout));
		waitForTitle(widget, "(Everyday English) - At the coffee shop");
		return widget;
	}

	private static void waitForTitle(final View widget, final String title) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Picasso delivers its results in batches, after a delay on its own looper
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return title.equals(((TextView) widget.findViewById(R.id.title)).getText().toString());
			}
		});
	}

	/** The page's texts once they hold the text. */
	private static void shows(final Activity page, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(page.getWindow().getDecorView()).contains(text);
			}
		});
	}

	private static ListView homeList(final Activity home) throws Exception {
		return AppHost.runUntil(new Callable<ListView>() {
			public ListView call() {
				ListView list = AppHost.find(home.getWindow().getDecorView(), ListView.class);
				// Polls until the list holds more than its header and footer views, that is, at
				// least one data row.
				return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() ? list : null;
			}
		});
	}

	private static View firstRow(ListView list) {
		// Child indexes count visible rows only: with 1 header and the first visible position at
		// 0, the first data row is child 1.
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(View view) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at y 100, moves to 140, 200 and 900, then up at 900: a drag of 800 px down from
		// where it started.
		int[] ys = { 100, 140, 200, 900, 900 };
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
	}

	/** The system's part: runs the GCM service that the library's receiver started. */
	private void runGcmService() throws Exception {
		// Waits for the next started service, checks that it is GCMIntentService, and runs it with
		// one start command.
		Intent started = AppHost.runUntil(new Callable<Intent>() {
			public Intent call() {
				return app.getNextStartedService();
			}
		});
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}
}
