package com.drariza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.drariza.entities.NotificationInfo;
import com.drariza.entities.UserInfo;
import com.drariza.learningEnglish.ActivityHostFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.SplashActivity;
import com.drariza.untils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.Store;

/**
 * The host's part of a run: the stand-in servers with the app's settings pointed at them,
 * SplashActivity launched as the launcher does, and the main looper run while the app's
 * background work (its AsyncTasks, the stand-ins) goes on in real threads.
 */
public class AppHost {

	/** Starts the stand-ins, then Splash, and returns MainActivity once Splash has started it. */
	public static MainActivity launch() throws Exception {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Starts the app as a push message or the widget does, to open the topic. */
	public static MainActivity launch(String topicId) throws Exception {
		return launch(new Intent().putExtra("NotificationInfo", new NotificationInfo(topicId, "", "tpc")));
	}

	/**
	 * true points the app's REST setting at a closed port, as a server that fails; false back at
	 * the stand-in. It holds for the next launches until it is set back.
	 */
	public static void serverDown(boolean down) {
		serverDown = down;
		StandIns.startAll();
		if (down) {
			System.setProperty("app.server.url", "http://127.0.0.1:9/");
		}
	}

	private static boolean serverDown;

	/** Starts SplashActivity from the intent, as a tap on a notification or the widget does. */
	public static MainActivity launch(Intent launcher) throws Exception {
		serverDown(serverDown);
		launcher.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent next = runUntil(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(splash).getNextStartedActivity();
			}
		});
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * Registers a new user with the stand-in, activates it with the mailed code and keeps it in
	 * the app's preferences as a login does.
	 */
	public static Store.User signUp(String email) throws Exception {
		post("api/v2/user/registerAccount", "deviceID=&userName=" + email + "&userPassword=secret1&emailAddress=" + email);
		Store.User user = StandIns.store().userByEmail(email);
		post("api/v2/user/activateAccount", "userID=" + user.id + "&activationCode=" + user.code);
		Context context = RuntimeEnvironment.getApplication();
		new AppPreferences().saveUserInfo(context, new UserInfo(user.id, user.name, 1, user.token, user.img));
		new AppPreferences().saveSharedPref(context, AppPreferences.Keys.USER_REG_EMAIL.getVal(), email);
		return user;
	}

	private static void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StandIns.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		c.getInputStream().close();
	}

	/** The user presses Back. */
	public static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition gives a value that is not null or false. */
	public static <T> T runUntil(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * The activity that the page now shown in MainActivity hosts, or null. Its parent is
	 * MainActivity, as on a device (Robolectric's shadow answers getParent() from its own field).
	 */
	public static Activity page(MainActivity main) {
		Fragment f = MainActivity.fm.findFragmentById(R.id.fragment_content);
		Activity page = f instanceof ActivityHostFragment ? ((ActivityHostFragment) f).getHostedActivity() : null;
		if (page != null) {
			shadowOf(page).setParent(main);
		}
		return page;
	}

	/** The hosted page of the given type once it is shown and has hidden its loading cover. */
	public static <T extends Activity> T page(final MainActivity main, final Class<T> type) throws Exception {
		return runUntil(new Callable<T>() {
			public T call() {
				Activity p = page(main);
				View loading = p == null ? null : p.findViewById(R.id.llLoading);
				return type.isInstance(p) && (loading == null || loading.getVisibility() != View.VISIBLE) ? type.cast(p) : null;
			}
		});
	}

	/** The first view of the given type in the view and what it holds, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Swipes a finger up the list until its last row shows, and lets it come to rest. */
	public static void scrollToEnd(AbsListView list) {
		for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			long t = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f, y = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 10, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
	}

	/** The texts shown by the view and what it holds, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
