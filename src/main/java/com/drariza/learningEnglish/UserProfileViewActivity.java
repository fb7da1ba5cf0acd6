/*
 * Shows one user's profile and a paged activity log for the user ID passed in the BundleInfo
 * extra. initPage binds the views and starts two POST requests: the profile (process 19) and the
 * first log page (process 23). jsonCallback then dispatches each reply by its process ID. Reaching
 * the last row asks for further pages (process 24), which are appended to the same list the
 * adapter shows. totalTopic, read from the first page, and currentIndex are shared by the paging
 * listener and the pull-label listener.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.adapter.UserLogAdaptor;
import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.UserLog;
import com.drariza.entities.UserProfile;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserProfileViewActivity extends Activity implements JsonCallback {

	AppPreferences appPref = new AppPreferences();
	User_BL userBl = new User_BL();

	Button btnBack;

	Drawable dEndOfList;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	List<UserLog> userLog;
	UserLogAdaptor adapter;

	TextView tvBreadcrumb, tvLogout, tvContact, tvDOB, tvGender, tvEmail,
			tvName, tvRegDate;
	ImageView ivThumb;

	LinearLayout llMain;
	PullToRefreshListView gvData;

	/**
	 * Base URL read from preferences; it prefixes image paths for the thumbnail and is handed to
	 * the log adapter.
	 */
	private String mainAppDomain = "";

	/**
	 * totalTopic holds the server's total row count. currentIndex counts the pages requested after
	 * the first, which covers rows 0 to itemPerPage.
	 */
	int totalTopic = 0;
	int currentIndex = 0;
	int itemPerPage = 10;

	UserProfile userProfile;
	
	String userID;

	private DownloadAsyncTask downloadAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_view);

		// Without extras initPage never runs, so no view is bound and no request is sent.
		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {
			BundleInfo bundleInfo = (BundleInfo) extra.getParcelable("BundleInfo");
			userID  = bundleInfo.getKey_1();

			initPage();
		}
	}

	private void initPage() {
		mainAppDomain = appPref.getAppURL(UserProfileViewActivity.this, "");

		imageLoader = ImageLoader.getInstance();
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
		
		tvBreadcrumb.setText("User profile");

		llMain = (LinearLayout) findViewById(R.id.llMain);
		gvData = (PullToRefreshListView) findViewById(R.id.gvData);

		dEndOfList = getResources().getDrawable(R.drawable.null_img);
		// Pulling is offered only from the bottom, where it acts as the load-more gesture.
		gvData.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		Utils.getChangeFont(tvBreadcrumb, UserProfileViewActivity.this,
				Utils.FontStyle.LIGHT.getVal());
		Utils.getChangeFont(tvLogout, UserProfileViewActivity.this,
				Utils.FontStyle.LIGHT.getVal());
		Utils.getChangeFont(llMain, UserProfileViewActivity.this,
				Utils.FontStyle.LIGHT.getVal());

		List<String> paramsName = new ArrayList<String>();
		List<String> paramsValue = new ArrayList<String>();

		paramsName.add("userID");
		paramsValue.add(userID);
		// Process ID 19 routes the reply to the profile branch of jsonCallback.
		downloadAsyncTask = new DownloadAsyncTask(UserProfileViewActivity.this,
				"api/v2/user/getProfile", 19, UserProfileViewActivity.this,
				true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);

		// The same two lists are refilled for the first log page, rows 0 to itemPerPage (10).
		paramsName.clear();
		paramsValue.clear();
		paramsName.add("userID");
		paramsValue.add(userID);
		paramsName.add("fromRow");
		paramsValue.add("0");
		paramsName.add("toRow");
		paramsValue.add(String.valueOf(itemPerPage));
		// The field now holds this log request, so onDestroy cancels this one and not the profile
		// request.
		downloadAsyncTask = new DownloadAsyncTask(UserProfileViewActivity.this,
				"api/v2/user/getUserActivities", 23,
				UserProfileViewActivity.this, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(),
				paramsName, paramsValue);

		gvData.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// currentIndex advances on every call, even when no request follows. With
				// itemPerPage 10 and totalTopic 25: index 1 asks for rows 11 to 20 and index 2 for
				// rows 21 to 30. At index 3, 30 > 25, so nothing is sent.
				currentIndex++;
				int itemFrom = itemPerPage * currentIndex + 1;
				int itemTo = itemPerPage * (currentIndex + 1);
				if (itemPerPage * currentIndex <= totalTopic) {
					List<String> paramsName = new ArrayList<String>();
					List<String> paramsValue = new ArrayList<String>();

					paramsName.add("userID");
					paramsValue.add(userID);
					paramsName.add("fromRow");
					paramsValue.add(String.valueOf(itemFrom));
					paramsName.add("toRow");
					paramsValue.add(String.valueOf(itemTo));

					new DownloadAsyncTask(
							UserProfileViewActivity.this,
							"api/v2/user/getUserActivities", 24,
							UserProfileViewActivity.this, false,
							DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
				}
			}
		});

		gvData.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Only a bottom pull in its first state gets a label. It shows "No more item" with
				// the end drawable once the requested pages reach totalTopic, e.g. 10 × 3 = 30 ≥
				// 25.
				if (direction.toString().equalsIgnoreCase("PULL_FROM_END")
						&& state.toString().equalsIgnoreCase("PULL_TO_REFRESH")) {
					if (itemPerPage * currentIndex >= totalTopic) {
						refreshView.getLoadingLayoutProxy()
								.setReleaseLabel("No more item");
						refreshView.getLoadingLayoutProxy().setLoadingDrawable(
								dEndOfList);
					} else {
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"Release to load more");
					}
				}
			}
		});

	}

	/**
	 * Back pops MainActivity.fm instead of finishing the activity. Other keys, such as volume,
	 * keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.fm.popBackStack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		if (v == btnBack) {
			MainActivity.fm.popBackStack();
		}
	}

	/** Called when the activity is becoming visible to the user. */
	@Override
	public void onStart() {
		super.onStart();
	}

	/** Called when the activity stops interacting with the user. */
	@Override
	public void onPause() {
		super.onPause();
	}

	/** Called when the activity no longer visible to the user. */
	@Override
	public void onStop() {
		super.onStop();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Cancels only the task last stored in the field; the paging tasks are never kept.
		if (downloadAsyncTask != null) {
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}
		super.onDestroy();
	}

	public void onLowMemory() {
		System.gc();
	}

	@Override
	public void jsonCallback(Object data, int processID, int index) {

		if (processID == 19) {
			if (data != null) {
				userProfile = (UserProfile) data;

				tvRegDate.setText(userProfile.getACC_RegDate());
				tvName.setText(userProfile.getACC_Name());
				// The date 01 Jan 1900 counts as no birth date, and the view keeps its layout
				// text.
				if (!userProfile.getACC_DOB().equalsIgnoreCase("01 Jan 1900")) {
					tvDOB.setText(userProfile.getACC_DOB());
				}
				if (!userProfile.getACC_Gender().equalsIgnoreCase("")) {
					// Gender arrives as text: "true" shows Male, any other non-empty value shows
					// Female, and an empty value leaves the view unchanged.
					if (userProfile.getACC_Gender().equalsIgnoreCase("true")) {
						tvGender.setText("Male");
					} else {
						tvGender.setText("Female");
					}
				}
				if (!userProfile.getACC_Contact().equalsIgnoreCase("")) {
					tvContact.setText(userProfile.getACC_Contact());
				}

				Utils.showImage(Utils.CheckImageURL(mainAppDomain,
						userProfile.getAcc_Img()), ivThumb, imageLoader,
						options);
			}
		} else if (processID == 23) {
			if (data != null) {
				userLog = (List<UserLog>) data;

				// A first-page reply replaces both the list and the adapter, so appended pages
				// must come after it.
				adapter = new UserLogAdaptor(UserProfileViewActivity.this,
						userLog, mainAppDomain);

				// Every row carries the overall row count, and it is read from the first row. An
				// empty list sets it to 0.
				totalTopic = userLog.size() > 0 ? userLog.get(0).getItem_Total_Row() : 0;

				gvData.setAdapter(adapter);
				gvData.onRefreshComplete();

				// A first page shorter than itemPerPage means every row has arrived, so pulling is
				// switched off.
				if (userLog.size() < itemPerPage) {
					gvData.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		} else if (processID == 24) {
			if (data != null) {
				// Appends to the list from process 23; a page arriving before that reply would
				// find userLog and adapter null.
				List<UserLog> moreLogInfo = (List<UserLog>) data;
				if (moreLogInfo.size() > 0) {
					userLog.addAll(moreLogInfo);
					adapter.notifyDataSetChanged();
				}
				// Clearing the reply list after addAll leaves the rows already added to userLog in
				// place.
				moreLogInfo.clear();
			}
		}
	}

	public void openChangPwdPopup() {

	}

	@Override
	public void jsonError(String msg, int processID) {
		Utils.showErrorMessage(UserProfileViewActivity.this, msg);
	}

}
