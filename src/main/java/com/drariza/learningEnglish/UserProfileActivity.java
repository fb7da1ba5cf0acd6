/*
 * Shows the signed-in user's profile and offers edit, history, password change and log-out.
 * initPage fills the name line from stored preferences, and every onStart posts the user ID with
 * process ID 19. jsonCallback then fills the registration date, birth date, gender, contact and
 * picture, and keeps the UserProfile, which the edit and history buttons pass as a Parcelable to
 * fragments on MainActivity's fragment manager. The password dialog posts to the profile update
 * endpoint with process ID 20, and the log-out confirmation comes back through popUpCallback with
 * process ID 3. Until process 19 has returned a profile, the three action buttons only show a
 * network error.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.connection.PopupCallback;
import com.drariza.constants.appMessages;
import com.drariza.dialog.DialogConfirm;
import com.drariza.entities.UserInfo;
import com.drariza.entities.UserProfile;
import com.drariza.fragments.UserProfileLogFragment;
import com.drariza.fragments.UserProfileUpdateFragment;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends Activity implements JsonCallback, PopupCallback {
	Button btnBack;
	TextView tvBreadcrumb;
	TextView tvLogout;
	TextView tvName;
	TextView tvRegDate;
	TextView tvContact;
	TextView tvDOB;
	TextView tvGender;
	ImageView ivThumb;
	LinearLayout llMain;
	Button btnHistory;
	Button btnPwd;
	Button btnDetail;

	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Holds this activity so the anonymous log-out listener can pass it to DialogConfirm.
	 */
	PopupCallback popupCallback;
	AppPreferences appPref = new AppPreferences();
	/**
	 * Kept so that both the cancel button and the process 20 result can dismiss the dialog.
	 */
	AlertDialog alertDialogChangePwd = null;
	User_BL userBl = new User_BL();
	private String mainAppDomain = "";
	/**
	 * Null until the process 19 response arrives; onClick checks it before opening anything.
	 */
	UserProfile userProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		initPage();
	}

	private void initPage() {
		mainAppDomain = appPref.getAppURL(this, "");
		popupCallback = this;
		imageLoader = ImageLoader.getInstance();
		// The stub image is shown while an image loads, for an empty URI and when loading fails.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub_image)
				.showImageForEmptyUri(R.drawable.stub_image)
				.showImageOnFail(R.drawable.stub_image).build();

		btnBack = (Button) findViewById(R.id.btnGoBack);

		tvBreadcrumb = (TextView) findViewById(R.id.tvBreadcrumb);
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		tvName = (TextView) findViewById(R.id.tvName);
		tvRegDate = (TextView) findViewById(R.id.tvRegDate);
		tvContact = (TextView) findViewById(R.id.tvContact);
		tvDOB = (TextView) findViewById(R.id.tvDOB);
		tvGender = (TextView) findViewById(R.id.tvGender);
		ivThumb = (ImageView) findViewById(R.id.ivThumb);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		btnHistory = (Button) findViewById(R.id.btnHistory);
		btnPwd = (Button) findViewById(R.id.btnPwd);
		btnDetail = (Button) findViewById(R.id.btnDetail);
		
		Utils.getChangeFont(tvBreadcrumb, this, Utils.FontStyle.LIGHT.getVal());
		Utils.getChangeFont(tvLogout, this, Utils.FontStyle.LIGHT.getVal());
		Utils.getChangeFont(llMain, this, Utils.FontStyle.LIGHT.getVal());
		
		// Appends the name and email to whatever text the layout gave tvName, with the email in
		// brackets on a second line.
		tvName.setText(tvName.getText() + appPref.getSharedPref(this,
				AppPreferences.Keys.USER_REG_NAME.getVal()) + "\n("
				+ appPref.getSharedPref(this, AppPreferences.Keys.USER_REG_EMAIL.getVal())
				+ ")");

		tvLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Process ID 3 ties the answer to popUpCallback; the dialog is built on
				// getParent() rather than on this activity.
				DialogConfirm dialogConfirm = new DialogConfirm(getParent(),
						"My profile", "Log out from English Podcast?", "No",
						"Yes", 3, popupCallback);
				dialogConfirm.show();
			}
		});
	}

	/**
	 * Dispatches by comparing v with the button fields by identity; a view that matches none of
	 * them does nothing.
	 */
	public void onClick(View v) {
		if (v == btnBack) {
			MainActivity.fm.popBackStack();
		} else if (v == btnDetail) {
			// Needs both the shared fragment manager and a loaded profile; the fragment replaces
			// fragment_content and is added to the back stack under its tag, so Back returns here.
			if (MainActivity.fm != null && userProfile != null) {
				Bundle loadInfo = new Bundle();
				loadInfo.putParcelable("UserProfile", userProfile);

				FragmentTransaction ft = MainActivity.fm.beginTransaction();
				Fragment fragment = new UserProfileUpdateFragment();
				fragment.setRetainInstance(false);
				fragment.setArguments(loadInfo);
				ft.replace(R.id.fragment_content, fragment,
						"UserProfileUpdateFragment");
				ft.addToBackStack("UserProfileUpdateFragment");
				ft.commit();
			} else {
				Utils.showErrorMessage(
						this,
						appMessages.ERROR_NETWORK);
			}
		} else if (v == btnHistory) {
			if (MainActivity.fm != null && userProfile != null) {
				Bundle loadInfo = new Bundle();
				loadInfo.putParcelable("UserProfile", userProfile);

				FragmentTransaction ft = MainActivity.fm.beginTransaction();
				Fragment fragment = new UserProfileLogFragment();
				fragment.setRetainInstance(false);
				fragment.setArguments(loadInfo);
				ft.replace(R.id.fragment_content, fragment,
						"UserProfileLogFragment");
				ft.addToBackStack("UserProfileLogFragment");
				ft.commit();
			} else {
				Utils.showErrorMessage(
						this,
						appMessages.ERROR_NETWORK);
			}
		} else if (v == btnPwd) {
			// Changing the password needs only the loaded profile, not the fragment manager.
			if (userProfile != null) {
				openChangPwdPopup();
			} else {
				Utils.showErrorMessage(
						this,
						appMessages.ERROR_NETWORK);
			}
		}
	}

	@Override
	public void onStart() {

		// Runs on every start, so the profile is fetched again each time the screen becomes
		// visible. A stored ID of 0 or less counts as signed out and closes the screen, and a
		// non-numeric stored ID makes parseInt throw.
		int userID = Integer
				.parseInt(appPref.getSharedPref(this,
						AppPreferences.Keys.USER_REG_ID.getVal()));
		if (userID > 0) {
			List<String> paramsName = new ArrayList<String>();
			List<String> paramsValue = new ArrayList<String>();
			paramsName.add("userID");
			paramsValue.add(String.valueOf(userID));
			new DownloadAsyncTask(this, "api/v2/user/getProfile", 19, this,
					true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
		} else {
			MainActivity.fm.popBackStack();
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}

	@Override
	public void jsonCallback(Object data, int processID, int index) {
		if (processID == 19) {
			if (data != null) {
				userProfile = (UserProfile) data;
				tvRegDate.setText(userProfile.getACC_RegDate());
				// '01 Jan 1900' is the placeholder birth date, the same date the password request
				// sends as 1900-01-01, so it leaves the field as laid out.
				if (!userProfile.getACC_DOB().equalsIgnoreCase("01 Jan 1900")) {
					tvDOB.setText(userProfile.getACC_DOB());
				}
				// Gender arrives as text: 'true' in any case means Male, any other non-empty value
				// means Female, and an empty value leaves the field alone.
				if (!userProfile.getACC_Gender().equalsIgnoreCase("")) {
					if (userProfile.getACC_Gender().equalsIgnoreCase("true")) {
						tvGender.setText("Male");
					} else {
						tvGender.setText("Female");
					}
				}
				if (!userProfile.getACC_Contact().equalsIgnoreCase("")) {
					tvContact.setText(userProfile.getACC_Contact());
				}
				
				// The trimmed image path is stored in preferences, while the untrimmed path is
				// passed with the app domain to CheckImageURL to build the displayed URL.
				appPref.saveSharedPref(this, AppPreferences.Keys.USER_REG_IMAGE.getVal(), userProfile.getAcc_Img()
						.trim());
				Utils.showImage(
						Utils.CheckImageURL(mainAppDomain,
								userProfile.getAcc_Img()), ivThumb, imageLoader,
						options);
				
			}
		} 
		else if (processID == 20) {
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				// A positive status means the server accepted the current password, and only then
				// does the dialog close; null data shows nothing.
				if (userInfo.getUserStatus() > 0) {
					alertDialogChangePwd.dismiss();
					showToast("Password updated successfully");
				} else
					showToast("Sorry, current password incorrect");
			}
		}
	}

	public void openChangPwdPopup() {
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		View layout = layoutInflaterAndroid.inflate(
				R.layout.view_user_change_pwd, null);

		// edPin1 holds the current password and edPin2 the new one, since the request below maps
		// them to userOldPwd and userNewPwd.
		final EditText edPin1 = (EditText) layout.findViewById(R.id.edPin1);
		final EditText edPin2 = (EditText) layout.findViewById(R.id.edPin2);
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		Button btnLogin = (Button) layout.findViewById(R.id.btnLogin);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialogChangePwd.dismiss();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the new password is trimmed for the empty check. The equality check ignores
				// case, so 'Abc' and 'abc' count as the same password, yet both values are sent
				// trimmed with their case kept.
				if (edPin1.getText().toString().equalsIgnoreCase("")
						|| edPin2.getText().toString().trim().equalsIgnoreCase("")) {
					showToast("Please enter password");
				} else if (edPin1.getText().toString()
						.equalsIgnoreCase(edPin2.getText().toString())) {
					showToast("New password can't be same as old password");
				} else {
					int userID = Integer.parseInt(appPref.getSharedPref(
							UserProfileActivity.this,
							AppPreferences.Keys.USER_REG_ID.getVal()));
					if (userID > 0) {
						List<String> paramsName = new ArrayList<String>();
						List<String> paramsValue = new ArrayList<String>();

						// The update endpoint receives every profile field; all but the ID and
						// passwords carry placeholder values: empty strings, gender 0 and the
						// 1900-01-01 date that jsonCallback hides.
						paramsName.add("userID");
						paramsValue.add(String.valueOf(userID));
						paramsName.add("userName");
						paramsValue.add("");
						paramsName.add("userDOB");
						paramsValue.add("1900-01-01");
						paramsName.add("userGender");
						paramsValue.add("0");
						paramsName.add("userContact");
						paramsValue.add("");
						paramsName.add("userImage");
						paramsValue.add("");
						paramsName.add("userNewPwd");
						paramsValue.add(edPin2.getText().toString().trim());
						paramsName.add("userOldPwd");
						paramsValue.add(edPin1.getText().toString().trim());

						new DownloadAsyncTask(UserProfileActivity.this,
								"api/v2/user/updateProfile", 20,
								UserProfileActivity.this, false,
								DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
					} else {
						MainActivity.fm.popBackStack();
					}
				}
			}
		});
		Utils.getChangeFont(layout, getApplicationContext(),
				Utils.FontStyle.LIGHT.getVal());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		alertDialogChangePwd = builder.create();
		// Sets the view again with zero spacing so the custom layout fills the dialog without the
		// default padding.
		alertDialogChangePwd.setView(layout, 0, 0, 0, 0);
		alertDialogChangePwd.show();
	}

	private void showToast(String message) {
		Toast.makeText(UserProfileActivity.this, message,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void jsonError(String msg, int processID) {
		// Shows the message text that the failed request passed in, not a generic error.
		Utils.showErrorMessage(this, msg);
	}

	@Override
	public void popUpCallback(Object data, int processID, Object obj, int num,
			int index) {
		// 3: log-out confirmation, 1: user chose "Yes"
		if (processID == 3) {
			if (Integer.parseInt(data.toString()) == 1) {
				try {
					// The Facebook SDK is initialised before LoginManager is used; a failure there
					// is caught, so the app's own sign-out and the pop still run.
					FacebookSdk.sdkInitialize(UserProfileActivity.this);
					LoginManager.getInstance().logOut();
				} catch (Exception e) {
					e.printStackTrace();
				}
				userBl.signOut(this);
				MainActivity.fm.popBackStack();
			}
		}
	}
}
