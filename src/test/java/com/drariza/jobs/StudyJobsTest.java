/*
 * Exercises a topic's study pages from MainActivity, mostly opened on topic 11. The tests cover
 * the practice test behind a login with its interstitial ad and audio, the highest-scores page,
 * the dialog text's font menu and word search, vocabulary favourites and dictionary lookups, the
 * dictionary page and comments, then guest, unactivated, missing-id and font-limit cases. tab()
 * picks a tab by its visible title and waits for the fragment the pager attached for it; row()
 * lays a ListView out at a fixed size so its child views exist; webUrl() reads the last URL loaded
 * into a WebView under a view. Expected URLs are built from StandIns.baseUrl and account tokens in
 * the StandIns store. prefs writes the app's preferences directly, and later launches within a
 * test read them back.
 */
package com.drariza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drariza.entities.BundleInfo;
import com.drariza.entities.UserInfo;
import com.drariza.host.AppHost;
import com.drariza.learningEnglish.CommentActivity;
import com.drariza.learningEnglish.DictActivity;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.RegisterActivateActivity;
import com.drariza.learningEnglish.TopicDetailActivity;
import com.drariza.learningEnglish.TopicTestActivity;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.Store;

/** Issue 7: a topic's test, highest scores, dialog text, vocabulary, dictionary and comments. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

	/**
	 * Writes and reads the app's shared preferences from the test, to set a value before a launch
	 * or to check what the app saved.
	 */
	private final AppPreferences prefs = new AppPreferences();

	/** Taps the tab of that title on a topic's detail page and returns the view of its fragment. */
	private static View tab(final Activity page, String title) throws Exception {
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.tabs);
		int position = 0;
		// Tabs are matched by their exact text. A title not among them runs position past the last
		// child, where getChildAt returns null and getText throws.
		while (!((TextView) tabs.getChildAt(position)).getText().toString().equals(title)) {
			position++;
		}
		tabs.getChildAt(position).performClick();
		// The support FragmentPagerAdapter tags each page fragment with android:switcher, the
		// pager's id and the position, so the third tab's tag ends in 2.
		final String tag = "android:switcher:" + R.id.viewpager + ":" + position;
		return AppHost.runUntil(new Callable<View>() {
			public View call() {
				Fragment f = ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag(tag);
				// Null while the fragment is not yet added or has no view, which keeps runUntil
				// waiting.
				return f == null ? null : f.getView();
			}
		});
	}

	/** Row i of a list as the screen lays it out. */
	private static View row(ListView list, int i) {
		// Measuring and laying out at exactly 480 by 800 px makes the list create its child views.
		// getChildAt then counts visible rows from the top, so only rows that fit on that screen
		// can be read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}

	private static int drawable(View v) {
		// ImageViews are judged by their drawable and other views by their background.
		// getCreatedFromResId gives the resource the drawable came from, so icon changes can be
		// compared with R.drawable ids.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	private static String webUrl(View view) {
		// Reads the URL most recently loaded into the WebView that AppHost.find locates under the
		// view.
		return shadowOf(AppHost.find(view, WebView.class)).getLastLoadedUrl();
	}

	/** Long-presses the dialog text and picks an item of its "Font size" menu. */
	private static void fontMenu(TextView content, int item) {
		content.performLongClick();
		// The tests treat item 1 of the menu as one step larger and item 0 as one step smaller.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void waitFor(final View v, final int drawable) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Compares resource ids on each check until the view shows the wanted icon, for
				// example ico_pause once playback has started.
				return drawable(v) == drawable;
			}
		});
	}

	private static void search(View dialogTab, String word) {
		// The search button opens a dialog, where the keyword is typed and the dialog's own search
		// button pressed.
		dialogTab.findViewById(R.id.btnSearch).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.edKeyword)).setText(word);
		search.findViewById(R.id.btnPopupSearch).performClick();
	}

	@Test
	public void takeTheTestAfterLoggingIn() throws Exception {
		// The demo account is read from the store for its token, which the practice URL must
		// carry.
		Store.User demo = StandIns.store().userByEmail("demo@example.com");
		MainActivity main = AppHost.launch("11");
		AppHost.page(main, TopicDetailActivity.class);
		// The test button is found on MainActivity, around the hosted topic page.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnTest).getVisibility());
		main.findViewById(R.id.btnTest).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edUserName)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.edPassword)).setText("demo123");
		// Logs in through the dialog that the test button opened; the welcome toast marks the end
		// of the login.
		login.findViewById(R.id.btnLogin).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Welcome back Demo User".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// a large APP_RAD_ADV makes the interstitial all but certain
		prefs.saveSharedPref(main, AppPreferences.Keys.APP_RAD_ADV.getVal(), "1000000");
		// Interstitials already shown are counted first, so the check can require exactly one
		// more.
		final int adsShown = InterstitialAd.getShownCount();
		main.findViewById(R.id.btnTest).performClick();
		Activity test = AppHost.page(main, TopicTestActivity.class);
		// The URL carries the topic id, the user's token and the topic name, with its spaces
		// encoded as %20.
		assertEquals(StandIns.baseUrl() + "practice?topic=11&user=" + demo.token + "&topicName=At%20the%20coffee%20shop", webUrl(test.findViewById(R.id.web_container)));
		// volume keys are left to the system
		assertFalse(test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return InterstitialAd.getShownCount() > adsShown;
			}
		});
		// Exactly one more ad is shown, not one per check of the wait.
		assertEquals(adsShown + 1, InterstitialAd.getShownCount());

		// The topic's audio is registered as a ten-second track so Robolectric's player can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandIns.baseUrl() + "/audio/topic11.wav"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		View play = main.findViewById(R.id.btnPlayTest);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		// The pause icon shows that the track is playing.
		waitFor(play, R.drawable.ico_pause);
		// a second of a ten-second track: the seek bar is updated each second while playing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Progress is a percentage of the track: 1,000 ms of 10,000 ms gives 10.
		assertEquals(10, ((SeekBar) test.findViewById(R.id.SeekBar)).getProgress());
		play.performClick();
		// A second click pauses playback, and the icon returns to play.
		waitFor(play, R.drawable.ico_play);
	}

	@Test
	public void highestScoresOfATestTopic() throws Exception {
		Store.User user = AppHost.signUp("hs" + System.nanoTime() + "@example.com");
		MainActivity main = AppHost.launch("11");
		View scores = tab(AppHost.page(main, TopicDetailActivity.class), "Highest Scores");
		// The score page is loaded with the signed-up user's token and the topic id.
		assertEquals(StandIns.baseUrl() + "score?user=" + user.token + "&topic=11", webUrl(scores));
	}

	@Test
	public void dialogTextFontSizeIsKeptAndSearchOpensTheDictionary() throws Exception {
		MainActivity main = AppHost.launch("11");
		View dialog = tab(AppHost.page(main, TopicDetailActivity.class), "Dialog");
		TextView content = (TextView) dialog.findViewById(R.id.tvContent);
		assertTrue(content.getText().toString().contains("Anna: Hi, could I have a large latte, please?"));
		// TextView sizes are in pixels, so sp values are multiplied by scaledDensity before
		// comparing; the default size is 14 sp.
		float sp = content.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(14 * sp, content.getTextSize(), 0.01);
		fontMenu(content, 1);
		fontMenu(content, 1);
		fontMenu(content, 0);
		// Two steps up and one down: 14 to 15, then 16, then back to 15.
		assertEquals(15 * sp, content.getTextSize(), 0.01);

		// A new launch reads the size back from preferences, so the dialog opens at 15 sp.
		main = AppHost.launch("11");
		dialog = tab(AppHost.page(main, TopicDetailActivity.class), "Dialog");
		assertEquals(15 * sp, ((TextView) dialog.findViewById(R.id.tvContent)).getTextSize(), 0.01);
		search(dialog, " don't ");
		Intent dict = shadowOf(main).getNextStartedActivity();
		assertEquals(DictActivity.class.getName(), dict.getComponent().getClassName());
		// The keyword reaches DictActivity in the url extra, trimmed and with its apostrophe
		// removed.
		assertEquals("dont", dict.getStringExtra("url"));
	}

	@Test
	public void vocabularyFavouriteAndLookUp() throws Exception {
		MainActivity main = AppHost.launch("11");
		Activity page = AppHost.page(main, TopicDetailActivity.class);
		ListView list = (ListView) tab(page, "Vocabulary").findViewById(R.id.lvData);
		// Topic 11's vocabulary holds three entries.
		assertEquals(3, list.getCount());
		View row = row(list, 0);
		assertEquals("[latte, a coffee made with espresso and hot steamed milk]", AppHost.texts(row).toString());
		LocalDatabase db = new LocalDatabase(page);
		// Each tap on the star flips the favourite in the local database and swaps the icon
		// between ico_faved and ico_fav.
		row.findViewById(R.id.ivFav).performClick();
		assertTrue(db.isVocFav(1101));
		assertEquals(R.drawable.ico_faved, drawable(row.findViewById(R.id.ivFav)));
		row.findViewById(R.id.ivFav).performClick();
		assertFalse(db.isVocFav(1101));
		assertEquals(R.drawable.ico_fav, drawable(row.findViewById(R.id.ivFav)));
		// Tapping the row itself opens DictActivity with the word in the url extra.
		row.performClick();
		Intent dict = shadowOf(main).getNextStartedActivity();
		assertEquals(DictActivity.class.getName(), dict.getComponent().getClassName());
		assertEquals("latte", dict.getStringExtra("url"));
	}

	@Test
	public void dictionaryPageAndAnotherDictionary() throws Exception {
		MainActivity main = AppHost.launch("11");
		ListView list = (ListView) tab(AppHost.page(main, TopicDetailActivity.class), "Vocabulary").findViewById(R.id.lvData);
		// Row 2 is the third entry, pay by card.
		row(list, 2).performClick();
		// The started intent is built into a real DictActivity, since Robolectric records started
		// activities but does not run them.
		DictActivity dict = Robolectric.buildActivity(DictActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View screen = dict.getWindow().getDecorView();
		assertEquals("[Back, pay by card, Dictionaries]", AppHost.texts(screen).toString());
		// Spaces in the keyword are sent as %20, and lang starts at en.
		assertEquals(StandIns.baseUrl() + "dict?lang=en&keyword=pay%20by%20card", webUrl(screen));
		dict.findViewById(R.id.btnDict).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Laying out the picker's list creates its item views, so their texts can be read.
		row(pick.getListView(), 0);
		assertEquals("[English - English, English - English (learner)]", AppHost.texts(pick.getListView()).toString());
		shadowOf(pick).clickOnItem(1);
		// Picking the second dictionary reloads the same keyword with lang=learner.
		assertEquals(StandIns.baseUrl() + "dict?lang=learner&keyword=pay%20by%20card", webUrl(screen));
	}

	@Test
	public void commentsListedAndPostOpensTheCommentPage() throws Exception {
		Store.User user = AppHost.signUp("cm" + System.nanoTime() + "@example.com");
		String text = "Nice one " + System.nanoTime();
		// The comment is posted straight to the server's postComment API as form data, so it
		// exists before the app loads the tab.
		HttpURLConnection c = (HttpURLConnection) new URL(StandIns.baseUrl() + "api/v2/user/postComment").openConnection();
		// Writing a body turns the request into a POST; reading the response sends it and waits
		// for the answer.
		c.setDoOutput(true);
		c.getOutputStream().write(("userID=" + user.id + "&topicID=11&comment=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
		c.getInputStream().close();
		MainActivity main = AppHost.launch("11");
		View comments = tab(AppHost.page(main, TopicDetailActivity.class), "Comments");
		// The post button greets the signed-in user by name.
		assertEquals("Hi " + user.name + ", click to post a comment", ((TextView) comments.findViewById(R.id.btnPost)).getText().toString());
		// The newest comment is expected first in the list.
		View first = row((ListView) comments.findViewById(R.id.lvData), 0);
		assertEquals(text, ((TextView) first.findViewById(R.id.tvDesc)).getText().toString());
		// The title starts with the author's name and a dash; the text after that is left
		// unchecked.
		assertTrue(((TextView) first.findViewById(R.id.tvTitle)).getText().toString().startsWith(user.name + " - "));
		// a second topic, opened from a notification, has a comment tab of its own
		MainActivity other = AppHost.launch("12");
		tab(AppHost.page(other, TopicDetailActivity.class), "Comments");
		// The post button of topic 11's tab is clicked after topic 12 was opened, and the form
		// must still be for topic 11.
		comments.findViewById(R.id.btnPost).performClick();
		// The comment page is reached through the latest launch, other.
		Activity post = AppHost.page(other, CommentActivity.class);
		BundleInfo info = post.getIntent().getParcelableExtra("BundleInfo");
		// key_1 holds the topic id and key_2 the kind of form.
		assertEquals("11", info.getKey_1());
		assertEquals("comment", info.getKey_2());
	}

	// ---- rules and error paths

	@Test
	public void guestSeesScoresWithNoUserAndAnAccountNotActivatedIsSentToActivation() throws Exception {
		MainActivity main = AppHost.launch("11");
		View scores = tab(AppHost.page(main, TopicDetailActivity.class), "Highest Scores");
		// With no one signed in, the user parameter is empty.
		assertEquals(StandIns.baseUrl() + "score?user=&topic=11", webUrl(scores));

		// A user is saved straight into preferences, without signing up, and the test expects this
		// account to be sent to activation.
		prefs.saveUserInfo(RuntimeEnvironment.getApplication(), new UserInfo(1, "Demo User", 0, "", ""));
		main = AppHost.launch("11");
		AppHost.page(main, TopicDetailActivity.class);
		main.findViewById(R.id.btnTest).performClick();
		// Reaching RegisterActivateActivity after the test button is the whole check.
		AppHost.page(main, RegisterActivateActivity.class);
	}

	@Test
	public void encryptedIdNotKeptIsFetchedAndNoNetworkShowsAnError() throws Exception {
		Store.User user = AppHost.signUp("enc" + System.nanoTime() + "@example.com");
		String key = AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal();
		// Blanking the stored encrypted id makes the test page fetch it again when it opens.
		prefs.saveSharedPref(RuntimeEnvironment.getApplication(), key, "");
		MainActivity main = AppHost.launch("11");
		AppHost.page(main, TopicDetailActivity.class);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// While offline the fetch fails: the test page shows the app's error and creates no
		// WebView.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.btnTest).performClick();
		Activity test = AppHost.page(main, TopicTestActivity.class);
		assertEquals("Sorry. An unexpected error has occured", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(AppHost.find(test.findViewById(R.id.web_container), WebView.class));

		shadowOf(cm).setActiveNetworkInfo(network);
		// Back is sent straight to MainActivity's onKeyDown, which returns to the topic page.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.page(main, TopicDetailActivity.class);
		main.findViewById(R.id.btnTest).performClick();
		final Activity again = AppHost.page(main, TopicTestActivity.class);
		// Waits until the retried page has a WebView with a loaded URL.
		String url = AppHost.runUntil(new Callable<String>() {
			public String call() {
				WebView web = AppHost.find(again.findViewById(R.id.web_container), WebView.class);
				return web == null ? null : shadowOf(web).getLastLoadedUrl();
			}
		});
		// The token sits between other parameters, hence the & on both sides.
		assertTrue(url, url.contains("&user=" + user.token + "&"));
		// The fetched value is saved, so the preference now holds the token.
		assertEquals(user.token, prefs.getSharedPref(main, key));
	}

	@Test
	public void fontSizeStaysWithin14And17AndAnEmptyWordOpensNoDictionary() throws Exception {
		MainActivity main = AppHost.launch("11");
		View dialog = tab(AppHost.page(main, TopicDetailActivity.class), "Dialog");
		TextView content = (TextView) dialog.findViewById(R.id.tvContent);
		content.performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// At the default 14 sp the shrink item is disabled.
		assertFalse(row(menu.getListView(), 0).isEnabled());
		menu.dismiss();
		// Three enlargements take the size from 14 to 17.
		for (int i = 0; i < 3; i++) {
			fontMenu(content, 1);
		}
		content.performLongClick();
		menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(row(menu.getListView(), 0).isEnabled());
		// At 17 the enlarge item is disabled and shrink is enabled again.
		assertFalse(row(menu.getListView(), 1).isEnabled());
		// The size is stored in preferences as a string.
		assertEquals("17", prefs.getSharedPref(main, AppPreferences.Keys.TOPIC_FONT_SIZE.getVal()));
		menu.dismiss();

		// A keyword of only spaces opens no dictionary, so no activity is started.
		search(dialog, "  ");
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
