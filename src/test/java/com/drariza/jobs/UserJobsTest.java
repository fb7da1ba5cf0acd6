/*
 * Robolectric tests that drive the app's account, profile, feed and ranking screens through taps,
 * typed text and swipes, then check both the screens and the records at the server behind
 * StandIns.baseUrl(). Most tests first set up server or preference state, through HTTP posts,
 * AppHost.signUp or AppPreferences, and only then call AppHost.launch, so MainActivity starts with
 * that state. The helpers find views under an activity's or dialog's decor view, click, and hand
 * AppHost.runUntil a lambda that returns null or false until the awaited view, toast, dialog or
 * value is there. Assertions read Store.User fields directly, so they see what the server wrote.
 */
package com.drariza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.entities.UserInfo;
import com.drariza.fragments.RegisterFragment;
import com.drariza.host.AppHost;
import com.drariza.learningEnglish.LatestFeedActivity;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.RankingActivity;
import com.drariza.learningEnglish.RegisterActivateActivity;
import com.drariza.learningEnglish.TopicDetailActivity;
import com.drariza.learningEnglish.UserProfileActivity;
import com.drariza.learningEnglish.UserProfileLogActivity;
import com.drariza.learningEnglish.UserProfileViewActivity;
import com.drariza.learningEnglish.User_BL;
import com.drariza.untils.AppPreferences;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.Store;

/** The jobs of accounts and profiles, the feed and the ranking, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	/**
	 * The nanoTime suffix makes each call yield a different address, so a test never meets an
	 * account an earlier test made under the same email.
	 */
	private static String email() {
		return "u" + System.nanoTime() + "@example.com";
	}

	/** A request to the stand-in as another device of the user would make it. */
	private static void post(String path, String form) throws Exception {
		// Posts a form body to the server with the same URL base the app uses, so the state it
		// creates is what the app reads later.
		HttpURLConnection c = (HttpURLConnection) new URL(StandIns.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		// Writing to the output stream turns the request into a POST with this body.
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Opening the response stream waits for the server's reply, so the state exists before the
		// caller goes on, and HttpURLConnection throws here on an error status.
		c.getInputStream().close();
	}

	/** A new active user of the stand-in, not signed in on this device. */
	private static Store.User account(String email) throws Exception {
		// AppHost.signUp returns the server record. Signing out right after leaves the device with
		// no saved user, so the launched app shows the login dialog.
		Store.User u = AppHost.signUp(email);
		new User_BL().signOut(RuntimeEnvironment.getApplication());
		return u;
	}

	/** A user registered on this device who has not activated the account yet. */
	private static Store.User registered(String email) throws Exception {
		// The account is made as another device would make it, so the app plays no part in
		// registering. Its info is then saved to preferences as if this device had registered, so
		// launching opens the activation page.
		post("api/v2/user/registerAccount", "userName=Bo&userPassword=pw2&emailAddress=" + email);
		Store.User u = StandIns.store().userByEmail(email);
		new AppPreferences().saveUserInfo(RuntimeEnvironment.getApplication(), new UserInfo(u.id, u.name, 0, u.token, u.img));
		return u;
	}

	/** The view of the plain fragment now shown in MainActivity. */
	private static View content(MainActivity main) throws Exception {
		// MainActivity.fm is a static fragment manager. The lambda returns null until the fragment
		// in fragment_content has a view, so the caller gets the view only once it has been built.
		return AppHost.runUntil(() -> MainActivity.fm.findFragmentById(R.id.fragment_content).getView());
	}

	private static View root(Object o) {
		// Only activities and dialogs are expected. Anything else fails the cast to Dialog.
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : ((Dialog) o).getWindow().getDecorView();
	}

	private static String texts(Object o) {
		// Joins the text that AppHost.texts gathers under the root, so assertions can test it with
		// contains.
		return AppHost.texts(root(o)).toString();
	}

	private static void type(Object o, int id, String text) {
		((EditText) root(o).findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast that answers. */
	private static String toast(View v) throws Exception {
		ShadowToast.reset();
		v.performClick();
		return AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast());
	}

	/** Clicks and waits for a dialog showing the text. */
	private static Dialog dialog(View v, final String text) throws Exception {
		v.performClick();
		return AppHost.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && texts(d).contains(text) ? d : null;
		});
	}

	/**
	 * Only meant for a signed-out app, where btnUser opens the login dialog. The latest dialog is
	 * read at once, with no wait.
	 */
	private static Dialog loginDialog(MainActivity main) {
		main.findViewById(R.id.btnUser).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The own profile page from the menu, once the stand-in's profile is shown. */
	private static Activity profile(MainActivity main) throws Exception {
		main.findViewById(R.id.btnUser).performClick();
		final Activity profile = AppHost.page(main, UserProfileActivity.class);
		// An empty tvRegDate means the profile fetch has not filled the page yet.
		AppHost.runUntil(() -> ((TextView) profile.findViewById(R.id.tvRegDate)).length() > 0);
		return profile;
	}

	/** The list of a page, once its first page of rows is in. */
	private static ListView list(final Activity page) throws Exception {
		// More than two children means rows beyond any header or footer are drawn, not only the
		// adapter set.
		return AppHost.runUntil(() -> {
			ListView l = AppHost.find(root(page), ListView.class);
			return l.getAdapter() != null && l.getChildCount() > 2 ? l : null;
		});
	}

	/**
	 * The rows that the page of the same type as shown opens with when the stand-in knows the
	 * user by no id, so it answers with no rows; open is the user's tap that opens it.
	 */
	private static int rowsForAnUnknownUser(Store.User u, final MainActivity main, final Activity shown, Callable<?> open) throws Exception {
		// Negating the id, for example 42 to -42, makes the server know the user by no id while
		// the page loads. The finally block flips it back even when the page never shows, so later
		// steps see the real id.
		u.id = -u.id;
		try {
			open.call();
			// Waits for a page of the same class as shown that is not the shown instance itself,
			// because opening the page again must create a new activity.
			final Activity page = AppHost.runUntil(() -> AppHost.page(main) != shown && shown.getClass().isInstance(AppHost.page(main)) ? AppHost.page(main) : null);
			ListView l = AppHost.runUntil(() -> { ListView v = AppHost.find(root(page), ListView.class); return v.getAdapter() != null ? v : null; });
			// Header and footer views are part of the adapter's count, so they are subtracted to
			// leave only the data rows.
			return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
		} finally {
			u.id = -u.id;
		}
	}

	/** The user swipes up the list until it has loaded more rows than it had. */
	private static void scrollToMore(final Activity page, final ListView list) throws Exception {
		// The count before the swipe is the mark the loop must pass. The whole gesture repeats
		// until a load adds rows.
		final int before = list.getCount();
		final View v = AppHost.find(root(page), PullToRefreshListView.class);
		AppHost.runUntil(() -> {
			long t = SystemClock.uptimeMillis();
			// Starts at 80% of the height and moves up by y/20 on each of ten steps. With a height
			// of 1000, y is 800, each step is 40, and the tenth step ends at 400, which is y/2.
			float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * y / 20, 0));
			}
			// held still before lifting: no fling
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y / 2, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, x, y / 2, 0));
			// Advancing the clock past the gesture's 1050 ms and idling the main looper lets the
			// list's scroll and load callbacks run before the count is checked.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
			shadowOf(Looper.getMainLooper()).idle();
			return list.getCount() > before;
		});
	}

	/** The address the ranking page has loaded. */
	private static String scoreUrl(final MainActivity main) throws Exception {
		// The lambda returns null while the WebView is not found, so a page that has not built its
		// WebView yet is waited for.
		final Activity ranking = AppHost.page(main, RankingActivity.class);
		return AppHost.runUntil(() -> {
			WebView w = AppHost.find(root(ranking), WebView.class);
			return w == null ? null : shadowOf(w).getLastLoadedUrl();
		});
	}

	/** Taps the row of the list that shows the text. */
	private static void clickRow(final ListView list, String text) throws Exception {
		// Walks only the data positions, between the headers and the footers.
		for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
			final int q = p;
			// setSelection scrolls the position on screen. Each poll advances the clock 20 ms and
			// idles so the layout can catch up before the visible range is read.
			list.setSelection(q);
			View row = AppHost.runUntil(() -> {
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
				shadowOf(Looper.getMainLooper()).idle();
				int first = list.getFirstVisiblePosition();
				// Child views are indexed from the first visible position. If first is 5 and q is
				// 7, the row is child 2.
				return first <= q && q <= list.getLastVisiblePosition() ? list.getChildAt(q - first) : null;
			});
			if (AppHost.texts(row).contains(text)) {
				row.performClick();
				return;
			}
		}
		// Reached only when no data row shows the text.
		throw new AssertionError("no row " + text);
	}

	/** Opens the register page from the login dialog and sends it filled in; returns the page's view. */
	private static View register(MainActivity main, String name, String email) throws Exception {
		// tvGetAccount2 in the login dialog replaces the content with the register form, and
		// content() waits for that form's view.
		loginDialog(main).findViewById(R.id.tvGetAccount2).performClick();
		View form = content(main);
		type(main, R.id.edUserName, name);
		type(main, R.id.edEmail, email);
		type(main, R.id.edPassword, "pw1");
		// The form view is returned, so a caller can check that going back shows this same
		// instance.
		form.findViewById(R.id.btnSubmit).performClick();
		return form;
	}

	@Test
	public void registerWithEmailAndActivateWithMailedCode() throws Exception {
		final MainActivity main = AppHost.launch();
		String email = email();
		register(main, "Ann", email);
		Activity activate = AppHost.page(main, RegisterActivateActivity.class);
		assertTrue(texts(activate).contains("Welcome Ann, your account has been created successfully."));
		// The regex keeps only the digits after "code is" in the last mail to this address, which
		// is the code the server mailed.
		type(activate, R.id.ed_Code, StandIns.mailbox().last(email).body.replaceAll("(?s).*code is (\\d+).*", "$1"));
		assertEquals("Thank you, your account has been successfully activated", toast(activate.findViewById(R.id.btnOk)));
		// Status 1 on the server record is the state after activation that this test expects.
		assertEquals(1, StandIns.store().userByEmail(email).status);
		// Once activated and signed in, btnUser opens the own profile instead of the login dialog.
		main.findViewById(R.id.btnUser).performClick();
		AppHost.page(main, UserProfileActivity.class);
	}

	@Test
	public void backFromTheActivationPageShowsTheRegisterPageAsTyped() throws Exception {
		final MainActivity main = AppHost.launch();
		String email = email();
		View form = register(main, "Bea", email);
		AppHost.page(main, RegisterActivateActivity.class);
		AppHost.back(main);
		// Going back must restore the RegisterFragment. The view compared is the same form object
		// register() returned, and the email field must still hold what was typed.
		assertEquals(form, AppHost.runUntil(() -> MainActivity.fm.findFragmentById(R.id.fragment_content) instanceof RegisterFragment ? content(main) : null));
		assertEquals(email, ((EditText) form.findViewById(R.id.edEmail)).getText().toString());
	}

	@Test
	public void registerWithGoogleAccount() throws Exception {
		String email = email();
		// Puts an account of type com.google on the shadowed AccountManager before launch, so the
		// register page finds it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		final MainActivity main = AppHost.launch();
		loginDialog(main).findViewById(R.id.tvGetAccount2).performClick();
		content(main).findViewById(R.id.btnAdnroid).performClick();
		assertEquals("Welcome " + email.replaceAll("@.*", ""), toast(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK)));
		assertNotNull(StandIns.store().userByEmail(email));
		main.findViewById(R.id.btnUser).performClick();
		AppHost.page(main, UserProfileActivity.class);
	}

	@Test
	public void registerWithFacebook() throws Exception {
		String email = email(), id = "fb" + System.nanoTime();
		// Primes LoginManager.signInForTest with the profile the Facebook login answers with. The
		// age_range min of 21 is part of that profile.
		LoginManager.signInForTest(new JSONObject().put("id", id).put("name", "Fay").put("email", email)
				.put("age_range", new JSONObject().put("min", 21)));
		try {
			final MainActivity main = AppHost.launch();
			loginDialog(main).findViewById(R.id.tvGetAccount2).performClick();
			Dialog invite = dialog(content(main).findViewById(R.id.btnFacebook), "Howdy Fay");
			invite.findViewById(R.id.btnCancel).performClick();
			// The server record must carry the Facebook id from the primed profile.
			assertEquals(id, StandIns.store().userByEmail(email).facebookId);
			main.findViewById(R.id.btnUser).performClick();
			AppHost.page(main, UserProfileActivity.class);
		} finally {
			// Clearing the primed profile and the access token keeps later tests from starting
			// signed in to Facebook.
			LoginManager.signInForTest(null);
			AccessToken.setCurrentAccessToken(null);
		}
	}

	@Test
	public void registerFormRefusesBadInput() throws Exception {
		MainActivity main = AppHost.launch();
		loginDialog(main).findViewById(R.id.tvGetAccount2).performClick();
		View form = content(main);
		// The checks run in the order the form applies them: email first, then password, then the
		// server's duplicate check. Each field is filled only after its refusal is seen.
		assertEquals("Email address not validated", toast(form.findViewById(R.id.btnSubmit)));
		type(main, R.id.edEmail, "demo@example.com");
		assertEquals("Please enter password", toast(form.findViewById(R.id.btnSubmit)));
		type(main, R.id.edPassword, "pw");
		assertEquals("Sorry, a user with this email already exists", toast(form.findViewById(R.id.btnSubmit)));
		// No account was added to the AccountManager in this test, so the device-account button
		// finds none.
		assertEquals("Couldn't find any account on your device", toast(form.findViewById(R.id.btnAdnroid)));
	}

	@Test
	public void loginFromActivationPage() throws Exception {
		String email = email();
		Store.User u = registered(email);
		// Activates through a direct post, so the server has an active user while the device still
		// holds the unactivated info saved by registered().
		post("api/v2/user/activateAccount", "userID=" + u.id + "&activationCode=" + u.code);
		final MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnUser).performClick();
		Activity activate = AppHost.page(main, RegisterActivateActivity.class);
		activate.findViewById(R.id.tvLogin).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.edUserName, email);
		type(login, R.id.edPassword, "pw2");
		// Logging in with the mailed password and the saved user still unactivated on the device
		// answers with the activation message.
		assertEquals("Thank you, your account has been successfully activated", toast(login.findViewById(R.id.btnLogin)));
		main.findViewById(R.id.btnUser).performClick();
		AppHost.page(main, UserProfileActivity.class);
	}

	@Test
	public void activationRefusesWrongCodeAndResendsAfterWaiting() throws Exception {
		String email = email();
		Store.User u = registered(email);
		// the resend lock as a process killed during the wait leaves it
		new AppPreferences().saveSharedPref(RuntimeEnvironment.getApplication(), AppPreferences.Keys.RESEND_STATUS.getVal(), "false");
		final MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnUser).performClick();
		Activity activate = AppHost.page(main, RegisterActivateActivity.class);
		// With the code field empty, the check is made in the app before any request.
		assertEquals("Please enter activation code", toast(activate.findViewById(R.id.btnOk)));
		// Prefixing x makes a code that is never the right one.
		type(activate, R.id.ed_Code, "x" + u.code);
		assertEquals("Sorry, verification code is wrong. Please try again", toast(activate.findViewById(R.id.btnOk)));
		assertEquals("An activation code has been sent to email " + email, toast(activate.findViewById(R.id.btnResend)));
		// Two mails carry the code: the one sent at registration and the resend.
		assertEquals(2, StandIns.mailbox().all().stream().filter(m -> m.to.equals(email) && m.body.contains(u.code)).count());
		// Waits until the resend lock reads "false" again before the second resend.
		AppHost.runUntil(() -> "false".equals(new AppPreferences().getSharedPref(main, AppPreferences.Keys.RESEND_STATUS.getVal())));
		// The second resend is refused with a wait message, and no activation has happened: the
		// server status stays 0.
		assertTrue(toast(activate.findViewById(R.id.btnResend)).startsWith("Please wait for 2 mins."));
		assertEquals(0, u.status);
	}

	@Test
	public void logIn() throws Exception {
		String email = email();
		account(email);
		MainActivity main = AppHost.launch();
		Dialog login = loginDialog(main);
		type(login, R.id.edUserName, email);
		type(login, R.id.edPassword, "secret1");
		// account() signed up this email with the password secret1, and the welcome toast names
		// the email.
		assertEquals("Welcome back " + email, toast(login.findViewById(R.id.btnLogin)));
		main.findViewById(R.id.btnUser).performClick();
		AppHost.page(main, UserProfileActivity.class);
	}

	@Test
	public void forgottenPasswordIsMailedAndLogsIn() throws Exception {
		String email = email();
		account(email);
		MainActivity main = AppHost.launch();
		Dialog login = loginDialog(main);
		type(login, R.id.edUserName, email);
		// Tapping forgot with a typed email asks the server for a new password, and a dialog
		// confirms the address it was sent to.
		dialog(login.findViewById(R.id.tvForgot), "A new password has been sent to your e-mail address [" + email + "]");
		// Keeps the text after "password is" in the last mail, up to the next whitespace.
		String password = StandIns.mailbox().last(email).body.replaceAll("(?s).*password is (\\S+).*", "$1");
		// A fresh login dialog is opened. The email field is expected to be filled in already,
		// since only the password is typed.
		login = loginDialog(main);
		type(login, R.id.edPassword, password);
		assertEquals("Welcome back " + email, toast(login.findViewById(R.id.btnLogin)));
	}

	@Test
	public void loginRefusesBadInput() throws Exception {
		String email = email();
		account(email);
		MainActivity main = AppHost.launch();
		Dialog login = loginDialog(main);
		type(login, R.id.edUserName, "not-an-address");
		assertEquals("Email address not validated", toast(login.findViewById(R.id.btnLogin)));
		// The forgot-password link checks the email format as well, before any request.
		assertEquals("Email address not validated", toast(login.findViewById(R.id.tvForgot)));
		type(login, R.id.edUserName, email);
		assertEquals("Please enter password", toast(login.findViewById(R.id.btnLogin)));
		type(login, R.id.edPassword, "wrong");
		assertEquals("Mismatch email and password. Please try again", toast(login.findViewById(R.id.btnLogin)));
		// A valid format with an x prefix gives an address the server has no account for.
		type(login, R.id.edUserName, "x" + email);
		assertEquals("Sorry, we couldn't find your account with that information", toast(login.findViewById(R.id.tvForgot)));
		// After all these refusals the login dialog stays open.
		assertTrue(login.isShowing());
	}

	@Test
	public void ownProfileShownAndDetailsUpdated() throws Exception {
		final Store.User u = AppHost.signUp(email());
		MainActivity main = AppHost.launch();
		Activity profile = profile(main);
		// The greeting puts the name, a newline, and the email in brackets.
		assertTrue(texts(profile).contains("Hello, " + u.name + "\n(" + u.email + ")"));
		profile.findViewById(R.id.btnDetail).performClick();
		View form = content(main);
		type(main, R.id.edFullName, "Dee");
		type(main, R.id.edContact, "555 123");
		form.findViewById(R.id.edYear).performClick();
		final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months in DatePickerDialog count from 0, so 2 is March. The server stores 1990-03-05.
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The form is sent only after the picker closes, so its date is in the form.
		AppHost.runUntil(() -> !date.isShowing());
		// The server record holds the new name, contact and birth date only after this dialog
		// confirms the update.
		dialog(form.findViewById(R.id.btnSubmit), "Profile updated successfully");
		assertEquals("Dee", u.name);
		assertEquals("555 123", u.contact);
		assertEquals("1990-03-05", u.dob.toString());
	}

	@Test
	public void pickAnAvatar() throws Exception {
		final Store.User u = AppHost.signUp(email());
		// the user's own image, a short relative path, follows the six avatars
		u.img = "me.png";
		u.org = "me.png";
		MainActivity main = AppHost.launch();
		Activity profile = profile(main);
		profile.findViewById(R.id.btnDetail).performClick();
		// Waits for more than six cells, so index 6, the user's own image, exists.
		final GridView grid = AppHost.runUntil(() -> { GridView g = (GridView) content(main).findViewById(R.id.gridView); return g.getChildCount() > 6 ? g : null; });
		grid.getChildAt(6).performClick();
		// Picking the own image makes the server store it under /users/.
		AppHost.runUntil(() -> "/users/me.png".equals(u.img));
		grid.getChildAt(2).performClick();
		// Index 2 is the third avatar cell, and the server stores it as /avatars/a3.png.
		AppHost.runUntil(() -> "/avatars/a3.png".equals(u.img));
	}

	@Test
	public void uploadAPhoto() throws Exception {
		final Store.User u = AppHost.signUp(email());
		final MainActivity main = AppHost.launch();
		Activity profile = profile(main);
		profile.findViewById(R.id.btnDetail).performClick();
		View form = content(main);
		form.findViewById(R.id.btnUpload).performClick();
		// a picture from a provider that gives no file path: not used
		Uri remote = Uri.parse("content://photos.example/images/3");
		// The cursor has no column for the path, and getString throws, so the app gets no file
		// path for this picture.
		shadowOf(main.getContentResolver()).setCursor(remote, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return -1; }
			public String getString(int column) { throw new CursorIndexOutOfBoundsException(column, 1); }
			public void close() { }
		});
		// btnUpload starts a pick for a result. The result is fed back here with the remote URI.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(remote));
		assertEquals("Sorry, this image could not be opened", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.btnUpload).performClick();
		// the host's part: the gallery answers with a picture it holds, of over a megabyte as a PNG
		final File photo = new File(main.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// 400×900 random pixels hardly compress, so the PNG is about 360,000 × 4 bytes, near 1.4
		// MB, over the 1,048,576 the assert asks for.
		int[] noise = new int[400 * 900];
		Random random = new Random(7);
		for (int i = 0; i < noise.length; i++) {
			noise[i] = random.nextInt();
		}
		Bitmap.createBitmap(noise, 400, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(photo.length() > 1024 * 1024);
		Uri picked = Uri.parse("content://gallery.example/images/7");
		// This cursor answers column 0 with the cached file's path, as a gallery would.
		shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return photo.getPath(); }
			public void close() { }
		});
		pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		dialog(form.findViewById(R.id.btnUploadImage), "Profile image updated successfully");
		byte[] stored = StandIns.store().file(u.img);
		// The image the server stored decodes to a width of 400, the same as the picked bitmap.
		assertEquals(400, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
	}

	@Test
	public void changePasswordRefusesWrongCurrentOne() throws Exception {
		final Store.User u = AppHost.signUp(email());
		MainActivity main = AppHost.launch();
		Activity profile = profile(main);
		profile.findViewById(R.id.btnPwd).performClick();
		// edPin1 holds the current password and edPin2 the new one.
		Dialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		type(pwd, R.id.edPin1, "secret1");
		type(pwd, R.id.edPin2, "SECRET1");
		// "SECRET1" is refused as equal to "secret1", so the check ignores case.
		assertEquals("New password can't be same as old password", toast(pwd.findViewById(R.id.btnLogin)));
		type(pwd, R.id.edPin1, "wrong1");
		type(pwd, R.id.edPin2, "fresh22");
		assertEquals("Sorry, current password incorrect", toast(pwd.findViewById(R.id.btnLogin)));
		type(pwd, R.id.edPin1, "secret1");
		assertEquals("Password updated successfully", toast(pwd.findViewById(R.id.btnLogin)));
		// The server record holds the new password only after the success toast.
		assertEquals("fresh22", u.password);
	}

	@Test
	public void logOut() throws Exception {
		AppHost.signUp(email());
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnUser).performClick();
		Activity profile = AppHost.page(main, UserProfileActivity.class);
		// The confirm dialog's OK signs out and leaves the profile page. The login dialog then
		// shows "Forgot your password?", which proves the user is signed out.
		dialog(profile.findViewById(R.id.tvLogout), "Log out from English Podcast?").findViewById(R.id.btnOk).performClick();
		AppHost.runUntil(() -> AppHost.page(main) != profile);
		assertTrue(texts(loginDialog(main)).contains("Forgot your password?"));
	}

	@Test
	public void profileWithoutNetwork() throws Exception {
		AppHost.signUp(email());
		MainActivity main = AppHost.launch();
		// Clears the active network after launch, so only pages opened from here on see no
		// connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.btnUser).performClick();
		Activity profile = AppHost.page(main, UserProfileActivity.class);
		// Opening the profile with no network shows an alert instead of fetching.
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("No internet connection"));
		dialog(profile.findViewById(R.id.btnDetail), "Sorry, could not connect to server. Please try again later ...");
		// The profile page stays in front after the failed detail request.
		assertTrue(AppHost.page(main) == profile);
	}

	@Test
	public void ownActivityLogPagedAndRowOpensTopic() throws Exception {
		Store.User u = AppHost.signUp(email());
		for (int i = 0; i < 12; i++) {
			// Twelve comments on topic 11, whose title the log shows as "At the coffee shop".
			post("api/v2/user/postComment", "userID=" + u.id + "&topicID=11&comment=c" + i);
		}
		MainActivity main = AppHost.launch();
		Activity profile = profile(main);
		profile.findViewById(R.id.btnHistory).performClick();
		Activity log = AppHost.page(main, UserProfileLogActivity.class);
		ListView list = list(log);
		// Comment c11 is on the first page, so the log lists the newest first.
		assertTrue(texts(log).contains(u.name + " commented on At the coffee shop: c11"));
		scrollToMore(log, list);
		// After one more page, 13 data rows are counted, one more than the comments posted.
		assertEquals(13, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		clickRow(list, u.name + " commented on At the coffee shop: c0");
		AppHost.page(main, TopicDetailActivity.class);
		// a log the server answers with no rows
		AppHost.back(main);
		AppHost.back(main);
		assertEquals(0, rowsForAnUnknownUser(u, main, log, () -> AppHost.page(main, UserProfileActivity.class).findViewById(R.id.btnHistory).performClick()));
	}

	@Test
	public void latestFeedPagedOpensAnotherUsersProfile() throws Exception {
		Store.User other = AppHost.signUp(email());
		// Eleven comments on topic 12, shown as "Asking for directions".
		for (int i = 0; i < 11; i++) {
			post("api/v2/user/postComment", "userID=" + other.id + "&topicID=12&comment=f" + i);
		}
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnFeed).performClick();
		Activity feed = AppHost.page(main, LatestFeedActivity.class);
		ListView list = list(feed);
		// The join row is older than the comments, so a second page must load before it can be
		// found.
		scrollToMore(feed, list);
		clickRow(list, other.name + " has joined English Podcast");
		final Activity view = AppHost.page(main, UserProfileViewActivity.class);
		AppHost.runUntil(() -> texts(view).contains(other.name + " commented on Asking for directions: f10"));
		assertEquals(other.name, ((TextView) view.findViewById(R.id.tvName)).getText().toString());
		// a user the server has no activity for
		AppHost.back(main);
		// Taps the same join row again while the user's id is negated, so the new profile view
		// lists no activity.
		assertEquals(0, rowsForAnUnknownUser(other, main, view, () -> {
			clickRow(list, other.name + " has joined English Podcast");
			return null;
		}));
	}

	@Test
	public void latestFeedRowOpensTopic() throws Exception {
		Store.User u = AppHost.signUp(email());
		post("api/v2/user/postComment", "userID=" + u.id + "&topicID=21&comment=hello");
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnFeed).performClick();
		Activity feed = AppHost.page(main, LatestFeedActivity.class);
		// volume keys are left to the system
		assertFalse(feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		clickRow(list(feed), u.name + " commented on City plants a million trees: hello");
		AppHost.page(main, TopicDetailActivity.class);
	}

	@Test
	public void rankingForGuestAndForUserWithFetchedEncryptedId() throws Exception {
		final MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnRanking).performClick();
		// For a guest, the URL's user parameter is empty, as in "user=&".
		assertTrue(scoreUrl(main).contains("user=&"));
		final Activity guest = AppHost.page(main);
		guest.findViewById(R.id.btnGoBack).performClick();
		AppHost.runUntil(() -> AppHost.page(main) != guest);
		Store.User u = AppHost.signUp(email());
		// An empty saved encrypted id makes the app fetch it before it loads the ranking.
		new AppPreferences().saveSharedPref(main, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal(), "");
		main.findViewById(R.id.btnRanking).performClick();
		assertTrue(scoreUrl(main).contains("user=" + u.token + "&"));
		// The fetched value, the server's token for the user, is used in the URL and also saved to
		// preferences.
		assertEquals(u.token, new AppPreferences().getSharedPref(main, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal()));
	}
}
