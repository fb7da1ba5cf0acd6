/*
 * Shows the bookmarked vocabulary from the local database in a pull-to-refresh list, loaded ten
 * rows at a time. The view is inflated and set up only once. initPage wires the list listeners and
 * runs getData, which counts all favourites and reads the first page off the UI thread without a
 * progress dialog, then binds the adapter. The two listeners share currentIndex, totalTopic and
 * itemPerPage: one picks the release label and the other appends further pages.
 */
package com.drariza.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drariza.adapter.VocabularyFavAdaptor;
import com.drariza.entities.TopicVocabulary;
import com.drariza.learningEnglish.R;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class BookmarkVocFragment extends Fragment {

	PullToRefreshListView gvTopic;
	List<TopicVocabulary> vocabulary;
	VocabularyFavAdaptor adapter;
	Drawable dLoading;
	Drawable dEndOfList;
	/**
	 * Holds the favourite vocabulary count from countTotalVocFav, set in the background task even
	 * when the first page is empty.
	 */
	int totalTopic = 0;
	int currentIndex = 0;
	int itemPerPage = 10;

	LocalDatabase db = null;

	private Context context;
	private View thisView;

	public static BookmarkVocFragment newInstance() {
		BookmarkVocFragment f = new BookmarkVocFragment();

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

		// Later onCreateView calls reuse the cached view and its loaded data, detaching it from
		// any previous parent first, since a view can have only one.
		if (thisView == null) {
			thisView = inflater.inflate(R.layout.activity_topic_voc_bookmark,
					null);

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

		gvTopic = (PullToRefreshListView) thisView.findViewById(R.id.gvData);

			Utils.setLoadingLayoutFont(gvTopic.getLoadingLayoutProxy(), context);

			gvTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			gvTopic.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView,
						PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

					// With 10 per page, currentIndex 3 and 25 favourites, 30 >= 25, so the release
					// label switches to No more item.
					if (direction.toString().equalsIgnoreCase("PULL_FROM_END")
							&& state.toString().equalsIgnoreCase("PULL_TO_REFRESH")) {

						// if user is on the last record
						if (((itemPerPage * currentIndex) >= totalTopic)) {

							// set text and image when the bottom line is
							// reached
							refreshView.getLoadingLayoutProxy().setReleaseLabel(
									"No more item");
							refreshView.getLoadingLayoutProxy().setLoadingDrawable(dEndOfList);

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

					// The index advances before the rows are computed; from currentIndex 1 the
					// next page is rows 20 to 30, fetched only if 20 <= totalTopic.
					currentIndex = currentIndex + 1;
					int fromRow = itemPerPage * currentIndex;
					int toRow = itemPerPage * (currentIndex + 1);

					if ((itemPerPage * currentIndex) <= totalTopic) {
						List<TopicVocabulary> moreVocabulary = db.getFavVoc(
								context, fromRow, toRow);

						if (moreVocabulary.size() > 0) {
							vocabulary.addAll(moreVocabulary);
							adapter.notifyDataSetChanged();
						}

						// After addAll the elements are also held by vocabulary, so clearing the
						// batch does not change the shown list.
						moreVocabulary.clear();
					}
				}
			});
		new getData().execute();
	}

	private void getDataList() {
		// get total fav voc
		totalTopic = db.countTotalVocFav(context);

		// Both reads run in doInBackground; the first page of 10 matches itemPerPage.
		vocabulary = db.getFavVoc(context, 0, 10);
	}

	private void bindingData() {
		if (vocabulary.size() > 0) {
			adapter = new VocabularyFavAdaptor(context, vocabulary);

			gvTopic.setAdapter(adapter);
			gvTopic.onRefreshComplete();

			// Resetting to 0 marks only the first page as loaded, so the next last-item event asks
			// for rows starting at 10.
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

			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			getDataList();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			bindingData();
		}
	}

}
