/*
 * Drives the app's social features end to end under Robolectric, starting each test from
 * AppHost.launch and checking results on screen and in the StandIns store, mailbox and chat
 * server. The tests cover a guest who comments after logging in partway, feedback, telling a
 * friend, form validation while offline, a topic chat room shared with a second Socket.IO client,
 * the guest name prompt and the Facebook invite. The private helpers wrap AppHost.runUntil with
 * callables that answer null or false until the app's asynchronous work has shown its result, so
 * every step waits instead of sleeping. TopicDetailActivity keeps its socket in static fields, so
 * each test first resets its connection flag. Values built from System.nanoTime keep each run's
 * comments, feedback and addresses distinct within the shared store.
 */
package com.drariza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drariza.dialog.DialogLogin;
import com.drariza.host.AppHost;
import com.drariza.learningEnglish.ChatTopicSocketIOActivity;
import com.drariza.learningEnglish.CommentActivity;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.TopicDetailActivity;
import com.drariza.learningEnglish.User_BL;
import com.facebook.share.widget.AppInviteDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/** Waits until the page shown is of that type and, for a topic page, has loaded its detail. */
	private static Activity page(final MainActivity main, final Class<?> type, final Activity not) throws Exception {
		// The callable answers null until the page AppHost reports for main is of the wanted type
		// and is not the instance passed as not. Passing the old topic page, as after the login,
		// makes this wait for a new page instead of returning the one already on screen.
		return AppHost.runUntil(new Callable<Activity>() {
			public Activity call() {
				Activity p = AppHost.page(main);
				// A topic page counts only once its llLoading view is no longer VISIBLE, so
				// callers can read its tabs; other page types are taken as soon as they appear.
				return type.isInstance(p) && p != not && (!(p instanceof TopicDetailActivity)
						|| p.findViewById(R.id.llLoading).getVisibility() != View.VISIBLE) ? p : null;
			}
		});
	}

	private static void until(final View view, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// contains on the list of texts matches a whole text exactly, so the string must
				// equal one TextView's text, not just part of it.
				return AppHost.texts(view).contains(text);
			}
		});
	}

	private static String text(View view, int id) {
		// The id must name a TextView or a subclass of it, or the cast fails.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of a row of the chat list, bound as the list binds it. */
	private static String row(RecyclerView list, int position) {
		// A fresh holder of view type 0 is created and bound, so a row can be read even when the
		// RecyclerView has not laid it out. Every position, header or message, is bound into that
		// same view type.
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(holder, position);
		return AppHost.texts(holder.itemView).toString();
	}

	private static void touch(View view) {
		// A press and a release are dispatched instead of calling performClick, because
		// performClick bypasses any OnTouchListener on the view; both events sit at (0,0) with
		// zero times.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * A device destroys the topic page of a test before the next, which clears this; the host keeps
	 * it. The stand-ins start first, as the class reads the chat address once.
	 */
	@Before
	public void leaveTheLastTopic() {
		StandIns.startAll();
		TopicDetailActivity.isConectSocket = false;
	}

	@Test
	public void aGuestLogsInAndPostsACommentOnATopic() throws Exception {
		// The account is created first, but the app is then signed out, so the comment form meets
		// a guest and must ask for a login.
		Store.User user = AppHost.signUp("c" + System.nanoTime() + "@example.com");
		new User_BL().signOut(RuntimeEnvironment.getApplication());
		// Topic 12 is opened straight from the launch; the pager is then switched to index 2,
		// where the test expects the post button and the comments.
		MainActivity main = AppHost.launch("12");
		Activity topic = page(main, TopicDetailActivity.class, null);
		((ViewPager) topic.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The callable is true from the start, so the call returns on its first check; it is there
		// for whatever runUntil processes before that check, after the pager switch and before the
		// post button is used.
		AppHost.runUntil(new Callable<Boolean>() { public Boolean call() { return true; } });
		topic.findViewById(R.id.btnPost).performClick();
		Activity form = page(main, CommentActivity.class, null);
		// The count before posting lets later checks compare against it rather than against a
		// fixed number, since the store's comments on topic 12 depend on what ran earlier.
		int before = StandIns.store().comments(12).size();
		form.findViewById(R.id.btnSubmit).performClick();
		// An empty message is refused locally with a toast, before any login is asked for.
		assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
		String comment = "Nice topic " + System.nanoTime();
		((EditText) form.findViewById(R.id.edMessage)).setText(comment);
		form.findViewById(R.id.btnSubmit).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof DialogLogin);
		// Nothing is stored while the login dialog is open; the comment waits for the login.
		assertEquals(before, StandIns.store().comments(12).size());
		((EditText) login.findViewById(R.id.edUserName)).setText(user.email);
		((EditText) login.findViewById(R.id.edPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		// Passing the old topic page waits for the page the app opens after the login, not the one
		// the form came from.
		topic = page(main, TopicDetailActivity.class, topic);
		assertEquals(before + 1, StandIns.store().comments(12).size());
		// Index before is the first comment past the old count, where the newly stored one is
		// expected, under the signed-in user's name.
		assertEquals(user.name, StandIns.store().comments(12).get(before).name);
		ViewPager tabs = (ViewPager) topic.findViewById(R.id.viewpager);
		// A ViewPager starts on item 0, so the comment tab is selected again on the new page
		// before waiting for the text.
		tabs.setCurrentItem(2);
		until(tabs, comment);
	}

	@Test
	public void sendFeedback() throws Exception {
		MainActivity main = AppHost.launch();
		// The feedback button reuses CommentActivity as its form.
		main.findViewById(R.id.btnFeedback).performClick();
		Activity form = page(main, CommentActivity.class, null);
		final String feedback = "Great app " + System.nanoTime();
		((EditText) form.findViewById(R.id.edMessage)).setText(feedback);
		form.findViewById(R.id.btnSubmit).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String[]> all = StandIns.store().feedback();
				// Only the newest feedback entry is checked, with its element 1 compared to the
				// text, so entries left by earlier submits cannot end the wait.
				return !all.isEmpty() && all.get(all.size() - 1)[1].equals(feedback);
			}
		});
	}

	@Test
	public void tellAFriend() throws Exception {
		MainActivity main = AppHost.launch();
		// The share button also opens CommentActivity, this time filled in with an email field.
		main.findViewById(R.id.btnShare).performClick();
		Activity form = page(main, CommentActivity.class, null);
		final String friend = "f" + System.nanoTime() + "@example.com";
		((EditText) form.findViewById(R.id.edEmail)).setText(friend);
		((EditText) form.findViewById(R.id.edMessage)).setText("Try this app");
		form.findViewById(R.id.btnSubmit).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the mailbox holds a message for this run's unique friend address.
				return StandIns.mailbox().last(friend) != null;
			}
		});
		// startsWith allows the mail body to carry more text after the typed message.
		assertTrue(StandIns.mailbox().last(friend).body.startsWith("Try this app"));
	}

	@Test
	public void formsRefuseABadEmailAndWorkOnlyOnline() throws Exception {
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.btnShare).performClick();
		Activity form = page(main, CommentActivity.class, null);
		((EditText) form.findViewById(R.id.edEmail)).setText("not-an-email");
		((EditText) form.findViewById(R.id.edMessage)).setText("Try this app");
		form.findViewById(R.id.btnSubmit).performClick();
		// A malformed address is refused with a toast before any network check.
		assertEquals("Email address not validated", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edEmail)).setText("offline" + System.nanoTime() + "@example.com");
		// With no active NetworkInfo the connectivity manager reports offline, so the next submit
		// meets the no-connection alert.
		shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The address was used only for this offline submit, so a null last message shows that
		// nothing was sent.
		assertEquals(null, StandIns.mailbox().last(((EditText) form.findViewById(R.id.edEmail)).getText().toString()));
	}

	@Test
	public void chatInATopicRoom() throws Exception {
		// another user, as another app would be, with a day of history in the room
		final List<Object> count = new CopyOnWriteArrayList<Object>();
		Socket bob = IO.socket(StandIns.chatUrl());
		// Each join event Bob receives adds the count field of its second argument. The list is a
		// CopyOnWriteArrayList because the socket calls listeners on its own thread while the test
		// thread reads the list.
		bob.on("join", new Emitter.Listener() {
			public void call(Object... args) {
				count.add(((JSONObject) args[1]).opt("count"));
			}
		});
		bob.connect();
		// joinRoom takes the room name and a JSON object with the user's name, image and id.
		bob.emit("joinRoom", "room33", new JSONObject().put("userName", "Bob").put("userImg", "").put("userID", "bob33"));
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !count.isEmpty();
			}
		});
		// Sends 25 history messages, old 1 to old 25, through the chat server, then waits until
		// the store holds all 25 for the room.
		for (int i = 1; i <= 25; i++) {
			bob.emit("send", new JSONObject().put("message", "old " + i), "room33");
		}
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandIns.store().messages("room33").size() == 25;
			}
		});
		// Every stored message gets the same fixed past timestamp, so the chat list puts all 25
		// under one date header, apart from messages sent today.
		for (Store.ChatMessage m : StandIns.store().messages("room33")) {
			m.on = "2024-03-01T10:00:00.000Z";
		}
		// others is the count Bob received on joining, and the join line and head count are
		// checked against it. For example, 1 gives "1 other user" and a head count of 2, while 3
		// gives "3 other users" and 4.
		int others = Integer.parseInt(count.get(0).toString());
		// With a signed-up user the topic page joins the chat without a touch on the head, and no
		// name is asked for as it is for the guest in the next test.
		AppHost.signUp("h" + System.nanoTime() + "@example.com");
		final MainActivity main = AppHost.launch("33");
		Activity topic = page(main, TopicDetailActivity.class, null);
		until(topic.findViewById(R.id.rlChat), "You've joined, let's chat with " + others + " other user" + (others > 1 ? "s" : ""));
		TextView bar = (TextView) topic.findViewById(R.id.tvMsg);
		// layoutChatHead is a private field of the topic page, read by reflection.
		View head = ReflectionHelpers.getField(topic, "layoutChatHead");
		assertEquals(String.valueOf(others + 1), text(head, R.id.tvNumUser));

		// Robolectric's MediaPlayer plays only sources it has media info for, so the message sound
		// is registered as a 100 ms track with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.sound_message),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		// Listeners on the static socket before the chat screen opens, to be compared after that
		// screen is destroyed.
		int topicListeners = TopicDetailActivity.mSocket.listeners("message").size();
		topic.findViewById(R.id.rlChat).performClick();
		// Robolectric records a started activity instead of running it, so the intent from the
		// chat-head click is built into the chat activity and taken through setup.
		ActivityController<ChatTopicSocketIOActivity> chatting = Robolectric.buildActivity(ChatTopicSocketIOActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity chat = chatting.get();
		final RecyclerView list = (RecyclerView) chat.findViewById(R.id.msgview);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Scrolling to the top on each check keeps the first rows bound; the wait ends at
				// 26 items, the 25 old messages plus their one date header.
				list.scrollToPosition(0);
				return list.getAdapter().getItemCount() == 26;
			}
		});
		assertEquals("[01 Mar 2024]", row(list, 0));
		assertEquals("[Bob, old 1]", row(list, 1));

		((EditText) chat.findViewById(R.id.edMsg)).setText("Hello shit world");
		// The typed text holds an offensive word, which is expected back in the list masked with
		// four asterisks.
		chat.findViewById(R.id.btnSend).performClick();
		until(list, "Hello **** world");
		assertEquals("[01 Mar 2024]", row(list, 0));
		// The old messages fill positions 1 to 25, so the new message gets its own Today header at
		// position 26, with the message itself after it.
		assertEquals("[Today]", row(list, 26));
		assertEquals("Me: Hello **** world", bar.getText().toString());

		// mediaPlayer is a private field of the chat screen that plays the message sound.
		MediaPlayer sound = ReflectionHelpers.getField(chat, "mediaPlayer");
		bob.emit("send", new JSONObject().put("message", "Hi from Bob"), "room33");
		until(list, "Hi from Bob");
		// A message from another user plays the sound and appears under the sender's name in the
		// topic page's bar.
		assertTrue(sound.isPlaying());
		assertEquals("Bob: Hi from Bob", bar.getText().toString());
		// A second of looper time lets the 100 ms sound finish, so the isPlaying check that
		// follows reflects only the later message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// btnSound toggles the message sound, here turning it off, so Bob's next message arrives
		// silently.
		chat.findViewById(R.id.btnSound).performClick();
		bob.emit("send", new JSONObject().put("message", "Still there?"), "room33");
		until(list, "Still there?");
		assertFalse(sound.isPlaying());

		// leaveRoom names the room and the user; the app shows the leave line and the head count
		// drops back to others.
		bob.emit("leaveRoom", "room33", "Bob");
		until(list, "Bob leaved room");
		assertEquals("Bob leaved room", bar.getText().toString());
		assertEquals(String.valueOf(others), text(head, R.id.tvNumUser));
		bob.disconnect();
		// the chat screen closed, the shared socket keeps only the topic's own listeners
		chatting.pause().stop().destroy();
		assertEquals(topicListeners, TopicDetailActivity.mSocket.listeners("message").size());
	}

	@Test
	public void chatAsksAGuestForANameAndNeedsTheNetwork() throws Exception {
		// A guest on topic 32: touching the chat head first checks the network, then asks for a
		// name.
		MainActivity main = AppHost.launch("32");
		Activity topic = page(main, TopicDetailActivity.class, null);
		View head = ReflectionHelpers.getField(topic, "layoutChatHead");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager net = shadowOf(cm);
		// The online NetworkInfo is kept so it can be restored after the offline touch.
		NetworkInfo online = cm.getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		touch(head);
		assertEquals(main.getString(R.string.alert_no_connection), ShadowToast.getTextOfLatestToast());
		net.setActiveNetworkInfo(online);
		touch(head);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.edUserName)).setText("Admin");
		// A blacklisted name is refused with a toast, and the same dialog then takes a second
		// name.
		name.findViewById(R.id.btnAccept).performClick();
		assertEquals(main.getString(R.string.error_msg_username_blacklist), ShadowToast.getTextOfLatestToast());
		((EditText) name.findViewById(R.id.edUserName)).setText("Alice");
		name.findViewById(R.id.btnAccept).performClick();
		final TextView bar = (TextView) topic.findViewById(R.id.tvMsg);
		// Waits until the topic's bar shows the join line for the accepted name.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getText().toString().startsWith("You've joined");
			}
		});
		// Once the guest has joined, touching the head opens the chat screen instead of the name
		// dialog.
		touch(head);
		assertEquals(ChatTopicSocketIOActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inviteFacebookFriends() throws Exception {
		MainActivity main = AppHost.launch();
		// Invites already shown are counted first, so the check needs exactly one more from this
		// click.
		int before = AppInviteDialog.getShown().size();
		main.findViewById(R.id.btnFacebook).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The thank-you toast marks the end of the invite flow.
				return "Thank you, invitation sent to your friends on facebook".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(before + 1, AppInviteDialog.getShown().size());
	}
}
