/*
 * Runs the offline-facing pages from the app's own launch under Robolectric. Topics are written
 * straight into LocalDatabase, with an audio file in the app's external userData folder, and then
 * MainActivity is launched and side-menu buttons are clicked to reach My topics or Bookmarks. The
 * list helper polls a page until its AbsListView holds enough rows. The titles helper reads the
 * first text of every row from the adapter behind any header wrapper, so paging is checked against
 * an expected order before and after scrolling to the end. startOffline clears the active network
 * and lets SplashActivity's one-second delay pass before building MainActivity from the intent
 * Splash started.
 */
package com.drariza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.entities.TopicDetail;
import com.drariza.entities.TopicVocabulary;
import com.drariza.host.AppHost;
import com.drariza.learningEnglish.BookmarkActivity;
import com.drariza.learningEnglish.DictActivity;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.MyTopicActivity;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.SplashActivity;
import com.drariza.learningEnglish.TopicDetailActivity;
import com.drariza.learningEnglish.TopicDetailOffActivity;
import com.drariza.sqlite.DAL;
import com.drariza.sqlite.LocalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * My topics, a downloaded topic opened offline, and Bookmarks, each run from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final LocalDatabase db = new LocalDatabase(ctx);
	/**
	 * The same folder that download() writes audio files into; the online download test takes the
	 * first file listed here as the audio that the download wrote.
	 */
	private final File audioDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + ctx.getPackageName() + "/userData");

	@Before
	public void fingerOnTheScreen() {
		// the user taps and swipes: windows are in touch mode, as on a phone
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void myTopicsShowTenAndMoreOnScrolling() throws Exception {
		// 25 topics is more than two pages of ten, so the test covers both the first page and the
		// further loading on scroll.
		for (int i = 1; i <= 25; i++) {
			download(i);
		}
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnMyTopic).performClick();
		// Waits for at least ten rows, the first page, before reading titles.
		GridView grid = list(AppHost.page(main, MyTopicActivity.class), GridView.class, 10);
		List<String> names = new ArrayList<String>();
		// The list is expected newest first: ids 25 down to 1, so the first page holds Topic 25 to
		// Topic 16.
		for (int i = 25; i >= 1; i--) {
			names.add("Topic " + i);
		}
		assertEquals(names.subList(0, 10), titles(grid));
		// After scrolling to the end, all 25 titles must be present in that same order, so a page
		// loaded twice would show up as duplicates and fail the comparison.
		AppHost.scrollToEnd(grid);
		assertEquals(names, titles(grid));
	}

	@Test
	public void deletingATopicAsksThenRemovesRowFileAndWords() throws Exception {
		// Keeps the audio file so that its removal can be checked after the confirmation.
		File audio = download(7);
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnMyTopic).performClick();
		GridView grid = list(AppHost.page(main, MyTopicActivity.class), GridView.class, 1);

		// The first tap only asks, and Cancel must leave the single row in place.
		grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("Are you sure you want to delete \"Topic 7\"?"));
		confirm.findViewById(R.id.btnCancel).performClick();
		assertEquals(1, grid.getAdapter().getCount());

		// The second tap, confirmed with OK, must remove the grid row, the audio file, the topic
		// and its words.
		grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(audio.exists());
		assertNull(db.getTopicDetail(7));
		// checkExistingData on the download vocabulary table must give 0 once the one word stored
		// by download(7) is removed.
		assertEquals(0, (int) new DAL().checkExistingData(ctx, "tbl_Vocabulary_DOWNLOAD", "V_ID", ""));
	}

	@Test
	public void aDownloadedTopicOpensAndPlaysWithNoNetwork() throws Exception {
		// nanoTime makes the sign-up name differ on every run.
		AppHost.signUp("off" + System.nanoTime() + "@example.com");
		final MainActivity online = AppHost.launch("11");
		// Waits until llTopicButton is visible before tapping the download button held in
		// MainActivity's static field.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return online.findViewById(R.id.llTopicButton).getVisibility() == View.VISIBLE;
			}
		});
		MainActivity.btnDownload.performClick();
		// The download is done when the latest dialog is a ProgressDialog that is no longer
		// showing.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof ProgressDialog && !d.isShowing();
			}
		});
		File audio = audioDir.listFiles()[0];
		// ShadowMediaPlayer needs media info for a data source before that source can be played;
		// this gives the downloaded file 5000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

		// Restarts the app with no network; it opens on My topics, where the only downloaded topic
		// is clicked.
		MainActivity main = startOffline();
		list(AppHost.page(main, MyTopicActivity.class), GridView.class, 1).getChildAt(0).performClick();

		Activity topic = AppHost.page(main, TopicDetailOffActivity.class);
		// Runs the queued main-looper work so that the offline page has filled its views before
		// its texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		String shown = AppHost.texts(topic.getWindow().getDecorView()).toString();
		assertTrue(shown.contains("At the coffee shop"));
		assertTrue(shown.contains("Anna: Hi, could I have a large latte, please?"));
		assertTrue(shown.contains("a coffee made with espresso and hot steamed milk"));
		View play = topic.findViewById(R.id.btnPlay);
		play.performClick();
		// Playing swaps the button's background to the pause icon, checked through the resource id
		// the drawable was made from.
		assertEquals(R.drawable.ico_pause, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void bookmarkedTopicsPageOnScrollingAndACellOpensTheTopic() throws Exception {
		// as TopicDetailActivity keeps a favourite: id, name, date, large image
		db.insertTopicFav(11, "At the coffee shop", "2024-03-04 08:40", "/img/topic11.png");
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 24; i++) {
			db.insertTopicFav(100 + i, "Fav " + i, "2024-03-04 08:40", "/img/topic" + i + ".png");
			// Each new favourite goes to the front, so the expected order is Fav 24 down to Fav 1,
			// followed by topic 11, which was inserted before them: 25 in all.
			names.add(0, "Fav " + i);
		}
		names.add("At the coffee shop");
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnBookmark).performClick();
		GridView grid = list(AppHost.page(main, BookmarkActivity.class), GridView.class, 10);
		assertEquals(names.subList(0, 10), titles(grid));
		AppHost.scrollToEnd(grid);
		assertEquals(names, titles(grid));

		// After scrolling to the end, the last child is the last row, topic 11, whose page is then
		// waited for until its text appears.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		final Activity topic = AppHost.page(main, TopicDetailActivity.class);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(topic.getWindow().getDecorView()).contains("Ordering a drink politely.");
			}
		});
	}

	@Test
	public void bookmarkedWordsPageOnScrollingAndAWordOpensTheDictionary() throws Exception {
		List<String> words = new ArrayList<String>();
		for (int i = 1; i <= 25; i++) {
			// 25 words of topic 11, expected newest first, word25 down to word1.
			db.insertVoc(new TopicVocabulary(11, i, "word" + i, "meaning " + i, ""));
			words.add(0, "word" + i);
		}
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnBookmark).performClick();
		Activity page = AppHost.page(main, BookmarkActivity.class);
		((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(1).performClick();
		ListView list = list(page, ListView.class, 10);
		assertEquals(words.subList(0, 10), titles(list));
		AppHost.scrollToEnd(list);
		assertEquals(words, titles(list));

		// Only the visible children are searched; after scrolling to the end, word1, the last row,
		// is among them.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains("word1")) {
				list.getChildAt(i).performClick();
			}
		}
		Intent dict = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DictActivity.class.getName(), dict.getComponent().getClassName());
		// The word reaches DictActivity in the url extra.
		assertEquals("word1", dict.getStringExtra("url"));
	}

	@Test
	public void offlineWithNothingDownloadedMyTopicsOffersTheWifiSettings() throws Exception {
		// With no rows to wait for, the test polls the empty view's visibility instead.
		final Activity myTopics = AppHost.page(startOffline(), MyTopicActivity.class);
		TextView empty = AppHost.runUntil(new Callable<TextView>() {
			public TextView call() {
				TextView empty = (TextView) myTopics.findViewById(android.R.id.empty);
				return empty.getVisibility() == View.VISIBLE ? empty : null;
			}
		});
		assertTrue(empty.getText().toString().startsWith("You don't have any topic to use in offline mode."));
		empty.performClick();
		// Tapping the empty text starts the system Wi-Fi settings action.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	/** With no network, Splash opens Main on My topics after a second. */
	private MainActivity startOffline() {
		// A null active network sends Splash down its offline path.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(ctx, SplashActivity.class)).setup().get();
		// Splash starts the next activity only after one second of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// MainActivity is built from the intent that Splash started, not launched directly, so it
		// gets whatever Splash put in that intent.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/** Puts a topic in the downloads as the topic page's download does, with its audio file. */
	private File download(int id) throws Exception {
		ArrayList<TopicVocabulary> words = new ArrayList<TopicVocabulary>();
		// One word per topic, numbered id * 10: topic 7 gets word 70, with the text "word 7".
		words.add(new TopicVocabulary(id, id * 10, "word " + id, "meaning " + id, ""));
		TopicDetail topic = new TopicDetail(id, "Topic " + id, "desc", "/img/topic" + id + "_thumb.png", "/img/topic" + id + ".png", "/audio/topic" + id + ".wav",
				"<p>text</p>", "2024-03-04 08:40", 0, 0, false, "", false, "", words, null, "");
		// The last argument is the same name as the audio file created below.
		db.insertTopicDownload(topic, topic.getITEM_IMG(), "3fd05" + id);
		audioDir.mkdirs();
		File audio = new File(audioDir, "3fd05" + id);
		// The file is created empty; the tests only check that it exists or has been removed.
		new FileOutputStream(audio).close();
		return audio;
	}

	/** The page's list once it shows at least the given number of rows. */
	private static <T extends AbsListView> T list(final Activity page, final Class<T> type, final int rows) throws Exception {
		return AppHost.runUntil(new Callable<T>() {
			public T call() {
				T list = AppHost.find(page.getWindow().getDecorView(), type);
				// Gives null until the list exists, has an adapter, and the adapter behind any
				// header wrapper holds at least the requested number of rows.
				return list != null && list.getAdapter() != null && rows(list).getCount() >= rows ? list : null;
			}
		});
	}

	private static Adapter rows(AbsListView list) {
		Adapter a = list.getAdapter();
		// Unwraps HeaderViewListAdapter so that header and footer views are not counted as rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The first text of every row the list holds. */
	private static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// Each row view is made from the adapter instead of being taken from the screen, so
			// rows scrolled out of view still count.
			titles.add(AppHost.texts(rows(list).getView(i, null, list)).get(0));
		}
		return titles;
	}
}
