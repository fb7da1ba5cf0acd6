/*
 * Shows the bookmarked topics from the local database in a pull-to-refresh grid, ten rows at a
 * time. The view is inflated and set up only once. initPage wires the grid listeners and starts
 * the getData task, which reads the first page off the UI thread behind a non-cancelable progress
 * dialog and then binds it. The pull listener and the last-item listener share currentIndex,
 * totalTopic and itemPerPage: the pull listener only picks the release label, while the last-item
 * listener advances the page and appends rows to the adapter's list.
 */
package com.drariza.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drariza.adapter.TopicAdaptor;
import com.drariza.entities.Topic;
import com.drariza.learningEnglish.R;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class BookmarkTopicFragment extends Fragment {

	AppPreferences appPref = new AppPreferences();
	private String mainAppDomain = "";
	PullToRefreshGridView gvTopic;
	ProgressDialog progressDialog;
	List<Topic> topicInfo;
	TopicAdaptor adapter;
	DisplayMetrics displaymetrics;
	Drawable dLoading;
	Drawable dEndOfList;
	/**
	 * currentIndex counts the pages loaded after the first, so the next page starts at row
	 * itemPerPage * currentIndex; totalTopic stays 0 until a non-empty first page is bound.
	 */
	int totalTopic = 0;
	int currentIndex = 0;
	int itemPerPage = 10;

	LocalDatabase db = null;

	private View thisView;
	private Context context;

	public static BookmarkTopicFragment newInstance() {
		BookmarkTopicFragment f = new BookmarkTopicFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();

		// The view is cached in the fragment, so a later onCreateView skips initPage and reuses
		// the loaded grid; a view may have only one parent, hence the removal in the else branch.
		if (thisView == null) {
			thisView = inflater.inflate(R.layout.activity_topic_bookmark, null);

			initPage();
		} else {
			ViewGroup parent = (ViewGroup) thisView.getParent();
			if (parent != null) {
				parent.removeView(thisView);
			}
		}
		return thisView;

	}

	private void initPage() {
		db = new LocalDatabase(context);

		dEndOfList = getResources().getDrawable(R.drawable.null_img);
		dLoading = getResources().getDrawable(R.drawable.default_ptr_rotate);

		// get topic data
		mainAppDomain = appPref.getAppURL(context, "");

		displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		gvTopic = (PullToRefreshGridView) thisView.findViewById(R.id.gvTopic);

			Utils.setLoadingLayoutFont(gvTopic.getLoadingLayoutProxy(), context);

			gvTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			gvTopic.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {

				@Override
				public void onPullEvent(
						PullToRefreshBase<GridView> refreshView, PullToRefreshBase.State state,
						PullToRefreshBase.Mode direction) {

					// The enum names are compared as text; with 10 per page, currentIndex 2 and 18
					// topics, 20 >= 18, so the label reads No more item.
					if (direction.toString().equalsIgnoreCase("PULL_FROM_END")
							&& state.toString().equalsIgnoreCase(
									"PULL_TO_REFRESH")) {

						// if user is on the last record
						if (((itemPerPage * currentIndex) >= totalTopic)) {

							// set text and image when the bottom line is
							// reached
							refreshView.getLoadingLayoutProxy().setReleaseLabel(
									"No more item");
							refreshView.getLoadingLayoutProxy().setLoadingDrawable(
									dEndOfList);

						} else {
							refreshView.getLoadingLayoutProxy().setReleaseLabel(
									"Release to load more");
						}

					}
				}
			});
			gvTopic.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {

					// The index moves first, so the first call with currentIndex 0 asks for rows
					// 10 to 20, and the check below uses the advanced value.
					currentIndex = currentIndex + 1;
					int fromRow = itemPerPage * currentIndex;
					int toRow = itemPerPage * (currentIndex + 1);

					if ((itemPerPage * currentIndex) <= totalTopic) {
						List<Topic> moreTopicInfo = db.getFavTopic(context,
								fromRow, toRow);

						if (moreTopicInfo.size() > 0) {
							topicInfo.addAll(moreTopicInfo);
							adapter.notifyDataSetChanged();
						}

						// addAll has already copied the element references into topicInfo, so
						// clearing the batch leaves the shown list intact.
						moreTopicInfo.clear();
					}
				}
			});

		new getData().execute();

	}

	private void getDataList() {
		// Runs inside doInBackground, so it touches only the database; the page size of 10 matches
		// itemPerPage.
		topicInfo = db.getFavTopic(context, 0, 10);
	}

	private void bindingData() {
		// With an empty first page nothing is bound and totalTopic keeps 0; otherwise the total
		// row count is read from the first returned topic.
		if (topicInfo.size() > 0) {
			adapter = new TopicAdaptor(context, topicInfo, mainAppDomain,
					displaymetrics);

			gvTopic.setAdapter(adapter);
			gvTopic.onRefreshComplete();

			// get total row
			totalTopic = topicInfo.get(0).getITEM_TOTAL_ROW();

			currentIndex = 0;

		}
	}

	@Override
	public void onStart() {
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}

	/* INNER CLASS */
	class getData extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please Wait....");
			progressDialog.setCancelable(false);
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			getDataList();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the UI thread, which is why the adapter is bound here and not
			// in doInBackground.
			bindingData();
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

}
