/*
 * Shows the latest topics of one category in a pull-to-refresh grid, first from cached JSON in the
 * local database when there is any, then from the server. Downloads run through DownloadAsyncTask
 * with process ID 4 for the first page and ID 8 for each further page. Both kinds of reply come
 * back to jsonCallback or jsonError on this fragment. With no cache, a Timer drives a loading
 * animation through a Handler until the first reply arrives or fails. The pull listener sets
 * isPullDown, and the refresh listener reads it to tell a top refresh from a pull at the end,
 * whose paging is left to the last-item listener.
 */
package com.drariza.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicLatestFragment extends Fragment implements JsonCallback{

	/**
	 * Bundle key under which newInstance stores the category ID and onCreate reads it back.
	 */
	private static final String ARG_CATID = "catID";
	private Context context;
	/**
	 * Sent as the catID parameter with every request and used as the key for the cache lookup.
	 */
	private String catID;
	ImageView ivLoadingLogo;
	PullToRefreshGridView gvTopic;
	JsonCallback jsonCallback;
	LinearLayout llLoading;
	/**
	 * Inflated once and kept, so a later onCreateView returns the same tree with its adapter and
	 * listeners already set.
	 */
	private View thisView;
	AppPreferences appPref = new AppPreferences();
	private String mainAppDomain = "";
	List<Topic> topicInfo;
	TopicAdaptor adapter;
	DisplayMetrics displaymetrics;
	/**
	 * Total row count taken from the first item of a first-page reply; compared with itemPerPage *
	 * currentIndex to decide whether more pages exist.
	 */
	int totalTopic = 0;
	/**
	 * Number of further pages asked for since the last first-page reply; process ID 4 resets it to
	 * 0.
	 */
	int currentIndex = 0;
	int itemPerPage = 10;
	Drawable dEndOfList;
	Drawable dLoading;
	/**
	 * True while the current pull comes from the end of the grid; the refresh listener reads it to
	 * decide whether to reload.
	 */
	Boolean isPullDown = false;
	
	//add auto counter
	int loadingStep = 0;
	/**
	 * Delay before the first animation tick and the period between ticks, both in milliseconds.
	 */
	int loadingDelay = 500;
	int loadingperiod = 500;
	Timer timer = new Timer();
	/**
	 * Set when cached topics are on screen, so jsonError keeps quiet about a failed background
	 * update.
	 */
	boolean isCachedContentShown = false;
	
	private DownloadAsyncTask downloadAsyncTask;
	
	/**
	 * position is not stored; only catID goes into the arguments.
	 */
	public static TopicLatestFragment newInstance(int position, String catID) {
		TopicLatestFragment f = new TopicLatestFragment();
        Bundle b = new Bundle();
        b.putString(ARG_CATID, catID);
        f.setArguments(b);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {                   
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance.
        catID = getArguments().getString(ARG_CATID);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		jsonCallback = this;
		// Only the first call inflates the layout and wires the listeners; later calls reuse the
		// kept view.
		if (thisView == null){
			thisView = inflater.inflate(R.layout.activity_topic_latest, null);			
			initPage();
		}else{
			// A view can have only one parent, so the kept view is detached from its old container
			// before it is returned again.
			ViewGroup parent = (ViewGroup) thisView.getParent();
			if (parent != null) {
				parent.removeView(thisView);
			}
		}
		return thisView;
	}

	private void initPage() {
		dEndOfList = this.getResources().getDrawable(R.drawable.null_img);
		dLoading = this.getResources().getDrawable(R.drawable.default_ptr_rotate);
		mainAppDomain = appPref.getAppURL(context, "");
		displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        gvTopic = (PullToRefreshGridView)thisView.findViewById(R.id.gvTopic);
        Utils.setLoadingLayoutFont(gvTopic.getLoadingLayoutProxy(), context);
		gvTopic.setMode(PullToRefreshBase.Mode.BOTH);
        llLoading = (LinearLayout)thisView.findViewById(R.id.llLoading);
		
        ivLoadingLogo = (ImageView)thisView.findViewById(R.id.ivLoadingLogo);
		LocalDatabase db = new LocalDatabase(context);
		ParserHelper parser = new ParserHelper();
		// Cached JSON for this category under module name index 3; an empty string means nothing
		// is cached.
		String topicContent = db.getContentByModuleName(context, Constants._SQL_MODULE_NAME[3], catID);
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
						// Levels run 1 through 10 and then back to 0, so one cycle is 11 frames at
						// 500 ms each.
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
		

		gvTopic.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<GridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Compares enum names as text; PULL_FROM_END is a drag at the bottom of the grid.
				if(direction.toString().equalsIgnoreCase("PULL_FROM_END")){
					isPullDown = true;
					if(state.toString().equalsIgnoreCase("PULL_TO_REFRESH")){
						// Example: itemPerPage 10, currentIndex 2, totalTopic 18 gives 20 >= 18,
						// so the label reads "No more item".
						int totalReached = (itemPerPage*currentIndex);
						if(totalReached >= totalTopic){
							refreshView.getLoadingLayoutProxy().setReleaseLabel("No more item");
							refreshView.getLoadingLayoutProxy().setLoadingDrawable(dEndOfList);
						}else{
							refreshView.getLoadingLayoutProxy().setReleaseLabel("Release to load more");
						}						
					}
				}else{
					isPullDown = false;
					// Restores the spinner drawable, which a pull at the end may have replaced
					// with dEndOfList.
					refreshView.getLoadingLayoutProxy().setLoadingDrawable(dLoading);
					if(state.toString().equalsIgnoreCase("PULL_TO_REFRESH")){
						refreshView.getLoadingLayoutProxy().setReleaseLabel("Release to refresh");
					}
				}
			}
		});
		gvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Only a pull from the top reloads the first page; a pull at the end just closes
				// the refresh header, because the last-item listener does the paging.
				if(!isPullDown){
					List<String> paramsName = new ArrayList<String>();
					List<String> paramsValue = new ArrayList<String>();
					paramsName.add("catID"); paramsValue.add(catID);
					paramsName.add("fromRow"); paramsValue.add("0");
					paramsName.add("toRow"); paramsValue.add(String.valueOf(itemPerPage));
					// Same request as downloadContent, but this task is not kept in
					// downloadAsyncTask, so onDestroy does not cancel it.
					new DownloadAsyncTask(context, "api/v2/content/getLatestTopicByCategory", 
							4, jsonCallback, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
				}else{
					gvTopic.onRefreshComplete();
				}
			}
		});
		
		gvTopic.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				isPullDown = true;
				// currentIndex goes up each time the last item shows, whether or not a request
				// follows.
				currentIndex += 1;
				// Example: currentIndex 0 becomes 1, giving rows 11 to 20; the next call asks for
				// 21 to 30.
				int fromRow = (itemPerPage*currentIndex) + 1;
				int toRow = (itemPerPage*(currentIndex+1));
				// Example with totalTopic 25: pages 1 (10) and 2 (20) are requested, and page 3
				// (30) is not.
				if ((itemPerPage*currentIndex)<=totalTopic){
					List<String> paramsName = new ArrayList<String>();
					List<String> paramsValue = new ArrayList<String>();
					paramsName.add("catID"); paramsValue.add(catID);
					paramsName.add("fromRow"); paramsValue.add(String.valueOf(fromRow));
					paramsName.add("toRow"); paramsValue.add(String.valueOf(toRow));
					new DownloadAsyncTask(context, "api/v2/content/getLatestTopicByCategory",
							8, jsonCallback, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
				}
			}
		});		
	}

	/**
	 * Asks for rows 0 to itemPerPage as process ID 4 and keeps the task so that onDestroy can
	 * cancel it.
	 */
	private void downloadContent() {
		List<String> paramsName = new ArrayList<String>();
		List<String> paramsValue = new ArrayList<String>();
		paramsName.add("catID"); paramsValue.add(catID);
		paramsName.add("fromRow"); paramsValue.add("0");
		paramsName.add("toRow"); paramsValue.add(String.valueOf(itemPerPage));
		downloadAsyncTask = new DownloadAsyncTask(context, "api/v2/content/getLatestTopicByCategory", 
				4, jsonCallback, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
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
		// Stops the pending first-page download and the animation timer before the fragment goes
		// away.
		if (downloadAsyncTask != null){
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}
		timer.cancel();
		super.onDestroy();
	}	
	@Override
	public void onLowMemory() {
		System.gc();
	}

	
	/**
	 * ID 4 replaces the whole list and restarts paging; an empty reply leaves the grid and spinner
	 * as they are. Any reply to ID 4 ends a pull to refresh. ID 8 appends to the list the adapter
	 * already shows.
	 */
	@Override
	public void jsonCallback(Object data, int processID, int index) {		
		if (processID == 4){
			gvTopic.onRefreshComplete();
			if (data!=null){
				topicInfo = (List<Topic>)data;
				if (topicInfo.size() > 0){					
					adapter = new TopicAdaptor(context, topicInfo, mainAppDomain, displaymetrics);		
					gvTopic.setAdapter(adapter);
					// The total row count comes from the first item of the reply and drives the
					// end-of-list checks.
					totalTopic = topicInfo.get(0).getITEM_TOTAL_ROW();	
					currentIndex = 0;
					timer.cancel();
					llLoading.setVisibility(View.GONE);
				}
			}else{					
				Utils.showErrorUnexpected(context);
			}
		}else if (processID == 8){
			if (data!=null){
				List<Topic> moreItems = (List<Topic>)data;
				if (moreItems.size() > 0){
					// Appends to the list held by topicInfo, then has the adapter redraw.
					topicInfo.addAll(moreItems);
					adapter.notifyDataSetChanged();
				}
				// The reply list is emptied only after its items have been copied into topicInfo.
				moreItems.clear();
			}else{
				timer.cancel();
				Utils.showErrorUnexpected(context);
			}			
		}
	}
	
	@Override
	public void jsonError(String msg, int processID) {
		// Errors are reported only when no cached content is on screen; a pull to refresh ends
		// either way.
		gvTopic.onRefreshComplete();
		if (!isCachedContentShown){
			timer.cancel();
			Utils.showErrorMessage(context, msg);
		}
	}
}
