/*
 * Shows one form, validates it and posts it with DownloadAsyncTask, with this activity receiving
 * the answer. sendForm fills parallel name and value lists, picks the method and process ID, and
 * jsonCallback later branches on that ID. A comment from a user whom checkUser reports as -1 opens
 * DialogLogin first; its answer comes back through popUpCallback, which stores the user and calls
 * sendForm again. Going back pops MainActivity.fm instead of finishing the activity.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.connection.PopupCallback;
import com.drariza.dialog.DialogLogin;
import com.drariza.dialog.DialogOK;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.UserInfo;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One form for three modes, from key_2 of the "BundleInfo" extra: "comment" on topic key_1 (28),
 * "feedback" (29) and "tellfriend" (30). Each answer is a UserInfo; userStatus > 0 is success.
 * A guest logs in before a comment is sent.
 */
public class CommentActivity extends Activity implements JsonCallback, PopupCallback {
	AppPreferences appPref = new AppPreferences();
	TextView tvBreadcrumb, tvTitle;
	EditText edEmail, edMessage;
	Button btnBack, btnSubmit;
	LinearLayout llMain;
	/**
	 * Any mode other than tellfriend or feedback, including this default "", is treated as a
	 * comment by both initPage and sendForm.
	 */
	private String topicID = "0";
	private String mode = "";
	private DownloadAsyncTask downloadAsyncTask;
	DialogLogin dialogLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// When extras exist they must carry a BundleInfo, or getKey_1 is called on null.
			BundleInfo bundleInfo = (BundleInfo) bundle.getParcelable("BundleInfo");
			topicID = bundleInfo.getKey_1();
			mode = bundleInfo.getKey_2();
		}
		initPage();
	}

	private void initPage() {
		tvBreadcrumb = (TextView) findViewById(R.id.tvBreadcrumb);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edMessage = (EditText) findViewById(R.id.edMessage);
		btnBack = (Button) findViewById(R.id.btnGoBack);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		llMain = (LinearLayout) findViewById(R.id.llMain);

		if (mode.equalsIgnoreCase("tellfriend")) {
			tvBreadcrumb.setText("Tell a friend");
			tvTitle.setText("Invite a friend to learn English with English Podcast");
			// The email field is shown only here; sendForm reads it in every mode but checks and
			// sends it only for tellfriend.
			edEmail.setVisibility(View.VISIBLE);
		} else if (mode.equalsIgnoreCase("feedback")) {
			tvBreadcrumb.setText("Feedback");
			tvTitle.setText("Tell us what you think about English Podcast");
		} else {
			tvBreadcrumb.setText("Post a comment");
			tvTitle.setText("Write your comment on this topic");
		}
		Utils.getChangeFont(tvBreadcrumb, this, Utils.FontStyle.LIGHT.getVal());
		Utils.getChangeFont(llMain, this, Utils.FontStyle.LIGHT.getVal());
	}

	public void onClick(View v) {
		// Buttons are matched by identity against the views found in initPage.
		if (v == btnBack) {
			MainActivity.fm.popBackStack();
		} else if (v == btnSubmit) {
			sendForm();
		}
	}

	private void sendForm() {
		String message = edMessage.getText().toString().trim();
		String email = edEmail.getText().toString().trim();
		// The email is checked before the message, so a tellfriend form with both wrong reports
		// only the email.
		if (mode.equalsIgnoreCase("tellfriend") && !Utils.isValidEmail(email)) {
			showToast("Email address not validated");
			return;
		}
		if (message.equalsIgnoreCase("")) {
			showToast("Please enter your message");
			return;
		}
		if (mode.equalsIgnoreCase("comment") && new User_BL().checkUser(this) == -1) {
			// Process ID 3 is the one popUpCallback waits for to resume the send after login.
			dialogLogin = new DialogLogin(this, 3, this);
			dialogLogin.show();
			return;
		}
		// a guest sends feedback and invitations as user "0"
		String userID = appPref.getSharedPref(this, AppPreferences.Keys.USER_REG_ID.getVal());
		// For example, a user who never registered has an empty USER_REG_ID and is sent as "0".
		if (userID.equalsIgnoreCase(""))
			userID = "0";

		// The two lists pair up by index, so every name must be added together with its value.
		List<String> paramsName = new ArrayList<String>();
		List<String> paramsValue = new ArrayList<String>();
		paramsName.add("userID");
		paramsValue.add(userID);
		String method;
		int processID;
		if (mode.equalsIgnoreCase("tellfriend")) {
			method = "api/v2/user/tellFriend";
			processID = 30;
			paramsName.add("friendEmail");
			paramsValue.add(email);
			paramsName.add("message");
			paramsValue.add(message);
		} else if (mode.equalsIgnoreCase("feedback")) {
			method = "api/v2/user/sendFeedback";
			processID = 29;
			paramsName.add("feedback");
			paramsValue.add(message);
		} else {
			method = "api/v2/user/postComment";
			processID = 28;
			paramsName.add("topicID");
			paramsValue.add(topicID);
			paramsName.add("comment");
			paramsValue.add(message);
		}
		// The reference is kept so onDestroy can cancel the request if the activity is destroyed
		// before the answer arrives.
		downloadAsyncTask = new DownloadAsyncTask(this, method, processID, this, true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.fm.popBackStack();
		}
		// Back is consumed (true) after popping the fragment stack, so the default back handling
		// never finishes this activity; every other key goes to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		if (downloadAsyncTask != null) {
			// cancel(true) may interrupt the running request; the field is then cleared.
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}

	@Override
	public void jsonCallback(Object data, int processID, int index) {
		// A null answer or a status of 0 or less both end in the generic unexpected-error message.
		if (data != null && ((UserInfo) data).getUserStatus() > 0) {
			if (processID == 28) {
				// back to the topic page, started afresh by its fragment so that it loads the new comment
				showToast("Thank you, your comment has been posted");
				((ActivityHostFragment) MainActivity.fm.findFragmentByTag("TopicDetailFragment")).getLocalActivityManager().removeAllActivities();
				MainActivity.fm.popBackStack();
			} else {
				edEmail.setText("");
				edMessage.setText("");
				// Only 29 and 30 reach this branch, so anything that is not 30 gets the feedback
				// text; the dialog reuses the breadcrumb as its title.
				String msg = processID == 30 ? "Thank you, your invitation has been sent to your friend" : "Thank you for your feedback";
				new DialogOK(this, msg, tvBreadcrumb.getText().toString()).show();
			}
		} else {
			Utils.showErrorUnexpected(this);
		}
	}

	@Override
	public void popUpCallback(Object data, int processID, Object obj, int num, int index) {
		// 3: DialogLogin has logged in and hands the UserInfo; the comment then goes out as that user
		if (processID == 3 && data != null) {
			dialogLogin.dismiss();
			// The user is saved first because sendForm reads the stored preferences, both in
			// checkUser and for USER_REG_ID.
			appPref.saveUserInfo(this, (UserInfo) data);
			sendForm();
		}
	}

	@Override
	public void jsonError(String msg, int processID) {
		// Every process ID shows the given message the same way, and the form keeps what was
		// typed.
		Utils.showErrorMessage(this, msg);
	}
}
