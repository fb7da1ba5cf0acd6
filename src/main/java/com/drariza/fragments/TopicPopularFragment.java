/*
 * Shows the popular topics of one category in a grid, loading them only the first time the
 * fragment becomes visible. loadContent either shows cached JSON from the local database right
 * away or runs a Timer-driven loading animation. In both cases it starts a download with process
 * ID 5, and the reply goes to jsonCallback or jsonError. Those apply the reply only when no cached
 * content is on screen. Views are inflated in onCreateView and initPage, and loadContent relies on
 * thisView and gvTopic having been set by then.
 */
package com.drariza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drariza.adapter.TopicAdaptor;
import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.Topic;
import com.drariza.learningEnglish.R;
import com.drariza.parser.ParserHelper;
import com.drariza.sqlite.Constants;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicPopularFragment extends Fragment implements JsonCallback {

	private static final String ARG_CATID = "catID";
	private Context context;
	private String catID;
	GridView gvTopic;
	ImageView ivLoadingLogo;
	JsonCallback jsonCallback;
	LinearLayout llLoading;
	private View thisView;
	AppPreferences appPref = new AppPreferences();
	private String mainAppDomain = "";
	TopicAdaptor adapter;
	DisplayMetrics displaymetrics;
	
	int loadingStep = 0;
	int loadingDelay = 500;
	int loadingperiod = 500;
	Timer timer = new Timer();
	
	private DownloadAsyncTask downloadAsyncTask;
	
	/**
	 * Makes loadContent run only once for this instance, on first visibility.
	 */
	boolean isContentLoaded = false;
	/**
	 * When true, the download reply and any error are ignored, and the grid keeps the cached list.
	 */
	boolean isCachedContentShown = false;
	
	public static TopicPopularFragment newInstance(int position, String catID) {
		TopicPopularFragment f = new TopicPopularFragment();
        Bundle b = new Bundle();
        b.putString(ARG_CATID, catID);
        f.setArguments(b);
        return f;
    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// loadContent needs the view from onCreateView, so it must already exist when the fragment
		// first becomes visible.
		if (isVisibleToUser){
			if (!isContentLoaded){
				loadContent();
				isContentLoaded = true;
			}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {                   
        super.onCreate(savedInstanceState);
        catID = getArguments().getString(ARG_CATID);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		jsonCallback = this;
		if (thisView == null){
			thisView = inflater.inflate(R.layout.activity_topic_popular, null);			
			initPage();
		}else{
			ViewGroup parent = (ViewGroup) thisView.getParent();
			if (parent != null) {
				parent.removeView(thisView);
			}
		}
		return thisView;
	}

	/**
	 * Finds only the grid and reads the screen metrics; the loading views are looked up in
	 * loadContent.
	 */
	private void initPage() {
		mainAppDomain = appPref.getAppURL(context, "");
		gvTopic = (GridView)thisView.findViewById(R.id.gvTopic);
		displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	}

	private void loadContent() {
		llLoading = (LinearLayout)thisView.findViewById(R.id.llLoading);
		ivLoadingLogo = (ImageView)thisView.findViewById(R.id.ivLoadingLogo);
		LocalDatabase db = new LocalDatabase(context);
		ParserHelper parser = new ParserHelper();
		// Cached JSON for this category under module name index 4; an empty string means nothing
		// is cached.
		String topicContent = db.getContentByModuleName(context, Constants._SQL_MODULE_NAME[4], catID);
		if (!topicContent.equalsIgnoreCase("")){
			isCachedContentShown = true;
			List<Topic> topicInfo = parser.getTopTopic(topicContent);
			adapter = new TopicAdaptor(context, topicInfo, mainAppDomain, displaymetrics);		
			gvTopic.setAdapter(adapter);
			llLoading.setVisibility(View.GONE);
			//silent update
			downloadContent();
		}else{
			isCachedContentShown = false;
			//add event counter
			final Handler messageHandler = new Handler(){				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0){						
						// Levels run 1 through 10 and then back to 0, one step every 500 ms.
						if (loadingStep < 10){
							loadingStep++;
							ivLoadingLogo.setImageLevel(loadingStep);
						}else{
							loadingStep = 0;
							ivLoadingLogo.setImageLevel(loadingStep);
						}						
					}
				}		
			};		
			//add event counter
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(0);	
				}
			}, loadingDelay, loadingperiod);
			downloadContent();
		}
	}
	
	/**
	 * Sends only catID, with no row range, as process ID 5, and keeps the task so that onDestroy
	 * can cancel it.
	 */
	private void downloadContent() {
		List<String> paramsName = new ArrayList<String>();
		List<String> paramsValue = new ArrayList<String>();
		paramsName.add("catID"); paramsValue.add(catID);	
		downloadAsyncTask = new DownloadAsyncTask(context, "api/v2/content/getPopularTopicByCategory", 
				5, jsonCallback, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		// Stops the pending download and the animation timer before the fragment goes away.
		if (downloadAsyncTask != null){
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}
		timer.cancel();
		super.onDestroy();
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
		if (processID == 5){
			// With cached topics on screen, the reply is not applied.
			if (!isCachedContentShown){
				if (data!=null){
					// The whole reply replaces the grid's contents; this grid does no paging.
					List<Topic> topicInfo = (List<Topic>)data;
					adapter = new TopicAdaptor(context, topicInfo, mainAppDomain, displaymetrics);		
					gvTopic.setAdapter(adapter);					
					llLoading.setVisibility(View.GONE);	
					timer.cancel();
				}else{		
					timer.cancel();
					Utils.showErrorUnexpected(context);
				}
			}
		}
	}
	
	@Override
	public void jsonError(String msg, int processID) {
		// A failure is reported only when there is no cached list to fall back on.
		if (!isCachedContentShown){
			timer.cancel();
			Utils.showErrorMessage(context, msg);
		}
	}
}
