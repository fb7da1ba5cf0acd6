/*
 * Tests a category's topic list and a topic's detail page, each from AppHost.launch against the
 * StandIns server and store. The tests cover the four list tabs with refresh and paging, cached
 * lists while AppHost.serverDown is on, the detail texts, and audio play, pause, seek and release.
 * They also cover downloads with a storage error and a daily quota, bookmarks, Facebook share and
 * like, and an extra download earned from the banner ad. The helpers wait through
 * AppHost.runUntil: tab() until a tab's loading cover is gone and its grid has cells, and
 * refresh() until a pull-to-refresh cycle ends, while errorShown() checks for the app's generic
 * error alert. Download and bookmark checks read the store's records for a freshly signed-up user,
 * and downloadElsewhere posts downloads directly to use up the quota.
 */
package com.drariza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drariza.constants.appMessages;
import com.drariza.dialog.DialogLogin;
import com.drariza.fragments.TopicGrossingFragment;
import com.drariza.fragments.TopicLatestFragment;
import com.drariza.fragments.TopicPopularFragment;
import com.drariza.fragments.TopicTopDownFragment;
import com.drariza.host.AppHost;
import com.drariza.learningEnglish.BookmarkActivity;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.MyTopicActivity;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.TopicDetailActivity;
import com.drariza.learningEnglish.TopicListActivity;
import com.drariza.sqlite.LocalDatabase;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.Store;

/**
 * A category's topics and a topic's detail, run from the app's start against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

	/**
	 * Fragment classes of TopicListActivity's four tabs in pager order, from Latest to Grossing;
	 * tab(list, i) looks for TABS[i] among the attached fragments.
	 */
	private static final Class<?>[] TABS = { TopicLatestFragment.class, TopicPopularFragment.class,
			TopicTopDownFragment.class, TopicGrossingFragment.class };

	/** Home's first category cover, clicked, and the topic list it opens. */
	private static TopicListActivity openCategory(final MainActivity main) throws Exception {
		// Waits for a current page that has an ivCover view; findViewById returns the first such
		// view, and that one is clicked.
		AppHost.runUntil(new Callable<View>() {
			public View call() {
				Activity p = AppHost.page(main);
				return p == null ? null : p.findViewById(R.id.ivCover);
			}
		}).performClick();
		return AppHost.page(main, TopicListActivity.class);
	}

	/** Shows the tab and gives its grid once its loading cover is gone. */
	private static GridView tab(final TopicListActivity list, final int i) throws Exception {
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(i);
		return AppHost.runUntil(new Callable<GridView>() {
			public GridView call() {
				// A fragment counts only if it is of the wanted class, its loading cover is GONE
				// and its grid has children; until then null keeps the wait going.
				for (Fragment f : list.getSupportFragmentManager().getFragments()) {
					if (TABS[i].isInstance(f) && f.getView().findViewById(R.id.llLoading).getVisibility() == View.GONE) {
						GridView g = AppHost.find(f.getView(), GridView.class);
						// The first fragment of the wanted class decides the result: an empty grid
						// returns null without looking at other fragments.
						return g.getChildCount() > 0 ? g : null;
					}
				}
				return null;
			}
		});
	}

	/** A finger pulls the grid down from its top and lets go. */
	private static void pull(View v) {
		// The gesture starts at the current uptime with a press at y 10, moves in 50 ms steps to
		// 40, 60 and 1200, and lifts at 250 ms, so the last move drags far down the screen before
		// the release.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 40, 60, 1200 };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 1200, 0));
	}

	/** Pulls the Latest tab's grid to refresh it and waits for the refresh to end. */
	private static void refresh(TopicListActivity list) throws Exception {
		// The first PullToRefreshGridView in the window is taken as the Latest tab's grid, so this
		// depends on that tab coming first in the view tree.
		final PullToRefreshGridView latest = AppHost.find(list.getWindow().getDecorView(), PullToRefreshGridView.class);
		pull(latest);
		// The refresh must already be running right after the release, before any queued work
		// runs.
		assertTrue(latest.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !latest.isRefreshing();
			}
		});
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		AppHost.runUntil(condition);
	}

	/** The app's error message is on the screen. */
	private static boolean errorShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so a loading dialog is excluded here; the latest
		// alert must be showing and carry ERROR_OTHER.
		return d != null && !(d instanceof ProgressDialog) && d.isShowing() && appMessages.ERROR_OTHER.equals(shadowOf(d).getMessage().toString());
	}

	private static int icon(Button b) {
		// Reads the resource a button's background was created from, so its state icon can be
		// compared with R.drawable ids.
		return shadowOf(b.getBackground()).getCreatedFromResId();
	}

	/** Downloads of another topic made elsewhere (the stand-in counts them for today). */
	private static void downloadElsewhere(Store.User u, int times) throws Exception {
		// Each call is a POST to downloadTopic for topic 33, which the store counts among the
		// user's downloads for today.
		for (int i = 0; i < times; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(StandIns.baseUrl() + "api/v2/user/downloadTopic").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("userID=" + u.id + "&topicID=33").getBytes("UTF-8"));
			c.getInputStream().close();
		}
	}

	private static String user() {
		// A unique address for each sign-up, so the downloads and bookmarks checked belong only to
		// the new account.
		return "t" + System.nanoTime() + "@example.com";
	}

	@Test
	public void categoryTopicsShowInEveryTabAndOpenATopic() throws Exception {
		MainActivity main = AppHost.launch();
		TopicListActivity list = openCategory(main);
		assertTrue(AppHost.texts(tab(list, 0)).contains("Making small talk"));
		// A pull to refresh on the Latest tab must start and end before the other tabs are
		// checked.
		refresh(list);
		assertTrue(AppHost.texts(tab(list, 1)).contains("At the coffee shop"));
		assertTrue(AppHost.texts(tab(list, 2)).contains("Asking for directions"));
		GridView all = tab(list, 3);
		assertTrue(AppHost.texts(all).contains("Job interview"));
		// Each grid cell gives two texts, so half the text index is the cell's child index: a
		// title at index 6 is in cell 3.
		all.getChildAt(AppHost.texts(all).indexOf("Job interview") / 2).performClick();
		Activity detail = AppHost.page(main, TopicDetailActivity.class);
		// The detail page shows the clicked topic's title.
		assertEquals("Job interview", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void latestTabLoadsTheNextPageOnScrolling() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		final GridView latest = tab(openCategory(AppHost.launch()), 0);
		// The first page holds ten topics; scrolling to the end loads two more, making 12.
		assertEquals(10, latest.getAdapter().getCount());
		AppHost.scrollToEnd(latest);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return latest.getAdapter().getCount() == 12;
			}
		});
		// the category's two oldest topics, after the newest ten
		assertTrue(AppHost.texts(latest.getAdapter().getView(10, null, latest)).contains("Buying a train ticket"));
		assertTrue(AppHost.texts(latest.getAdapter().getView(11, null, latest)).contains("Renting a flat"));
	}

	@Test
	public void topicListFallsBackToItsCacheWhenTheServerFails() throws Exception {
		TopicListActivity list = openCategory(AppHost.launch());
		// Opening all four tabs while the server answers fills each tab's cache.
		for (int i = 0; i < 4; i++) {
			tab(list, i);
		}
		// With the server down, a new launch can only show the lists from cache.
		AppHost.serverDown(true);
		try {
			list = openCategory(AppHost.launch());
			assertTrue(AppHost.texts(tab(list, 0)).contains("Making small talk"));
			// a pull to refresh over the cached list ends when its request fails
			refresh(list);
			assertTrue(AppHost.texts(tab(list, 1)).contains("At the coffee shop"));
			assertTrue(AppHost.texts(tab(list, 2)).contains("Asking for directions"));
			assertTrue(AppHost.texts(tab(list, 3)).contains("Job interview"));
		} finally {
			// The server is brought back even when an assertion fails, so later tests find it up.
			AppHost.serverDown(false);
		}
	}

	@Test
	public void topicDetailShowsTheTopicItsTabsAndButtons() throws Exception {
		// The download count is read first, because the detail line shows it.
		int downloads = StandIns.store().topic(11).downloads;
		MainActivity main = AppHost.launch("11");
		Activity detail = AppHost.page(main, TopicDetailActivity.class);
		List<String> texts = AppHost.texts(detail.getWindow().getDecorView());
		assertTrue(texts.contains("At the coffee shop"));
		assertTrue(texts.contains("Ordering a drink politely."));
		// The info line joins the topic's date and time with its current download count.
		assertTrue(texts.contains("04 Mar 2024, 8:40 AM - Download: " + downloads));
		String tabs = texts.toString();
		// The tab titles appear next to each other in this order.
		assertTrue(tabs, tabs.contains("Dialog, Vocabulary, Highest Scores, Comments"));
		// The play and test buttons are static fields of MainActivity, shown for this topic.
		assertTrue(MainActivity.btnPlay.isShown() && MainActivity.btnTest.isShown());
	}

	@Test
	public void topicAudioPlaysPausesAndSeeks() throws Exception {
		// The audio is registered as a 60-second track.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandIns.baseUrl() + "/audio/topic13.wav"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivity main = AppHost.launch("13");
		Activity detail = AppHost.page(main, TopicDetailActivity.class);
		final SeekBar bar = (SeekBar) detail.findViewById(R.id.SeekBar);
		MainActivity.btnPlay.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pause icon shows that playback has started.
				return icon(MainActivity.btnPlay) == R.drawable.ico_pause;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Thirty seconds of a 60-second track: 30,000 / 60,000 is 50 percent.
		assertEquals(50, bar.getProgress());
		// setProgress only moves the bar; the release dispatched next ends the drag, after which
		// the test expects the player at 80 percent.
		bar.setProgress(80);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Pausing turns the icon back to play.
		MainActivity.btnPlay.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(MainActivity.btnPlay) == R.drawable.ico_play;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten more seconds while paused leave the bar at 80.
		assertEquals(80, bar.getProgress());
		// leaving the topic releases its player
		MediaPlayer player = ReflectionHelpers.getField(detail, "mediaPlayer");
		AppHost.back(main);
		// Leaving the topic puts its player in END, the state of a released MediaPlayer.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// audio that cannot be reached: an error, and the button stays on play
		ShadowMediaPlayer.addException(DataSource.toDataSource(StandIns.baseUrl() + "/audio/topic21.wav"), new IOException("unreachable"));
		// the host's part: a device's player answers getDuration with no source set; Robolectric's needs one first
		final DataSource none = DataSource.toDataSource("about:none");
		ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The listener applies to every MediaPlayer created after this point in the test.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.doSetDataSource(none));
		AppHost.page(AppHost.launch("21"), TopicDetailActivity.class);
		MainActivity.btnPlay.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return errorShown();
			}
		});
		assertEquals(R.drawable.ico_play, icon(MainActivity.btnPlay));
	}

	@Test
	public void downloadedTopicIsSavedAndListedInMyTopics() throws Exception {
		final Store.User u = AppHost.signUp(user());
		final MainActivity main = AppHost.launch("12");
		final Activity detail = AppHost.page(main, TopicDetailActivity.class);
		// a storage error: a file stands where the downloads folder goes
		File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + detail.getPackageName() + "/userData/");
		// Making the parent folders lets createNewFile put a plain file at the folder's path.
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		MainActivity.btnDownload.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return errorShown();
			}
		});
		assertEquals(R.drawable.ico_down, icon(MainActivity.btnDownload));
		// The failed download is not recorded in the local database.
		assertFalse(new LocalDatabase(detail).isTopicDownload(12));
		// The error is dismissed and the file removed, so the next tap can create the folder.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		folder.delete();
		MainActivity.btnDownload.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server count of 2 includes the attempt that failed on storage; the wait also
				// needs the progress dialog to be closed.
				return StandIns.store().downloadsToday(u.id) == 2 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The first file in the folder is the download, and its name ends with the topic id 12.
		File saved = folder.listFiles()[0];
		assertTrue(saved.getName().endsWith("12") && saved.length() > 0);
		// ico_downed marks the topic as downloaded.
		assertEquals(R.drawable.ico_downed, icon(MainActivity.btnDownload));
		main.findViewById(R.id.btnMyTopic).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Activity p = AppHost.page(main);
				// Waits until My topics lists the downloaded topic by its title.
				return p instanceof MyTopicActivity && AppHost.texts(p.getWindow().getDecorView()).contains("Asking for directions");
			}
		});
	}

	@Test
	public void downloadNeedsALoginAndStopsAtTheDailyQuota() throws Exception {
		AppHost.page(AppHost.launch("21"), TopicDetailActivity.class);
		// A guest's download tap opens the login dialog instead of downloading.
		MainActivity.btnDownload.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);
		ShadowDialog.getLatestDialog().dismiss();
		Store.User u = AppHost.signUp(user());
		// Three downloads today reach the quota before the app tries.
		downloadElsewhere(u, 3);
		MainActivity.btnDownload.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Sorry, you have exceeded the maximum amount of downloads (3) per day.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused download adds nothing to the count.
		assertEquals(3, StandIns.store().downloadsToday(u.id));
		assertEquals(R.drawable.ico_down, icon(MainActivity.btnDownload));
	}

	@Test
	public void bookmarkIsKeptLocallyAndOnTheServer() throws Exception {
		final Store.User u = AppHost.signUp(user());
		final MainActivity main = AppHost.launch("22");
		AppHost.page(main, TopicDetailActivity.class);
		// Each tap toggles the bookmark on the server and the icon; the third tap adds it again
		// for the bookmark page.
		MainActivity.btnAddFav.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StandIns.store().bookmarks(u.id).contains(22);
			}
		});
		assertEquals(R.drawable.ico_faved, icon(MainActivity.btnAddFav));
		MainActivity.btnAddFav.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StandIns.store().bookmarks(u.id).isEmpty();
			}
		});
		assertEquals(R.drawable.ico_fav, icon(MainActivity.btnAddFav));
		MainActivity.btnAddFav.performClick();
		main.findViewById(R.id.btnBookmark).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Activity p = AppHost.page(main);
				// Waits until BookmarkActivity lists the bookmarked topic by its title.
				return p instanceof BookmarkActivity && AppHost.texts(p.getWindow().getDecorView()).contains("Robots in the kitchen");
			}
		});
	}

	@Test
	public void topicIsSharedOnFacebookAndCanBeLiked() throws Exception {
		Activity detail = AppHost.page(AppHost.launch("23"), TopicDetailActivity.class);
		MainActivity.btnShareFacebook.performClick();
		// The most recent content passed to ShareDialog is read back.
		List<?> shown = ShareDialog.getShown();
		ShareOpenGraphAction action = ((ShareOpenGraphContent) shown.get(shown.size() - 1)).getAction();
		// The action message is "Listening to" followed by the topic title.
		assertEquals("Listening to Record crowds at the museum", action.getString("message"));
		assertEquals("Record crowds at the museum", action.getObject("topic").getString("og:title"));
		LikeView like = (LikeView) detail.findViewById(R.id.likeView);
		assertTrue(like.isShown());
		// The like button points at the topic's web page, built from baseUrl and the topic id.
		assertEquals(StandIns.baseUrl() + "topic?id=23", like.getObjectId());
	}

	@Test
	public void openingTheBannerAdEarnsOneMoreDownload() throws Exception {
		final Store.User u = AppHost.signUp(user());
		// The quota of three is used up before the topic opens.
		downloadElsewhere(u, 3);
		Activity detail = AppHost.page(AppHost.launch("31"), TopicDetailActivity.class);
		// Clicking the banner ad earns one extra download, announced in a toast.
		AppHost.find(detail.findViewById(R.id.llAdv), AdView.class).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Let's enjoy, you've earned 1 more download".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		MainActivity.btnDownload.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count reaching 4 shows that the download went through past the quota of 3.
				return StandIns.store().downloadsToday(u.id) == 4;
			}
		});
	}
}
