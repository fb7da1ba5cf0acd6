/*
 * Shows a grid of the top topics for one category, filled from a locally cached copy when the
 * database has one and otherwise from a server request, with an animated loading logo while it
 * waits. Nothing loads when the view is created: setUserVisibleHint starts loadContent the first
 * time the fragment becomes visible, and isContentLoaded keeps it from running again. When the
 * cached copy is used, the request still runs but isCachedContentShown makes its result be
 * ignored. The Timer drives the logo from its own thread through a Handler, and the server
 * callbacks and onDestroy cancel it.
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

public class TopicTopDownFragment extends Fragment implements JsonCallback{
	/**
	 * Arguments key for the category ID; newInstance writes it and onCreate reads it back.
	 */
	private static final String ARG_CATID = "catID";
	private View thisView;
	private Context context;
	private String catID;
	AppPreferences appPref=new AppPreferences();
	private String mainAppDomain = ""; 
	ImageView ivLoadingLogo;
    LinearLayout llLoading;
    /**
     * Current image level of the loading logo, cycled from 0 to 10; the delay and period below are
     * in milliseconds.
     */
    int loadingStep=0;
    int loadingDelay=500;
    int loadingperiod=500;
    /**
     * Shared by the animation and every cancel; a cancelled Timer rejects new schedules, so the
     * animation can start only once per fragment instance.
     */
    Timer timer= new Timer();
    JsonCallback jsonCallback;
    boolean isContentLoaded=false;
    boolean isCachedContentShown=false;
    GridView gvTopic;
    DisplayMetrics displaymetrics;
    TopicAdaptor adapter;
    private DownloadAsyncTask downloadAsyncTask;
	/**
	 * Puts only catID into the arguments bundle, which the framework keeps when it re-creates the
	 * fragment.
	 */
	public static TopicTopDownFragment newInstance(int position,String catID) {
		TopicTopDownFragment f = new TopicTopDownFragment();
        Bundle b = new Bundle();
        b.putString(ARG_CATID, catID);
        f.setArguments(b);
        return f;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; catID is later sent with the request and used for
		// the cache lookup.
		catID = getArguments().getString(ARG_CATID);
	}
	@Override
 	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser){
	    	if (!isContentLoaded){
	    		loadContent();
				isContentLoaded=true;
	    	}
	    }
	 }
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
	        context=getActivity();
	        jsonCallback=this;
	        // The view is inflated once and kept; on later calls it is detached from its old
	        // parent, since adding a view that already has a parent throws IllegalStateException.
	        if (thisView == null){
	        	thisView =inflater.inflate(R.layout.activity_topic_popular, null);
	        	initPage();
	        }else
	        {
	        	ViewGroup parent = (ViewGroup) thisView.getParent();
	        	if (parent != null) {
	        		parent.removeView(thisView);
	        	}
	        }
	        return thisView;
	}
	 private void loadContent(){
		 llLoading=(LinearLayout) thisView.findViewById(R.id.llLoading);
	     ivLoadingLogo=(ImageView) thisView.findViewById(R.id.ivLoadingLogo);
	     LocalDatabase db=new LocalDatabase(context);
	 	 ParserHelper parser=new ParserHelper();
	 	 // Looks up cached content under module name Constants._SQL_MODULE_NAME[5] and this catID;
	 	 // an empty string means no cache and selects the else branch.
	 	 String topicContent=db.getContentByModuleName(context, Constants._SQL_MODULE_NAME[5],catID);
	 	 // With cached content, the grid is filled at once and the download still runs.
	 	 // isCachedContentShown=true then makes jsonCallback and jsonError ignore that download.
	 	 if (!topicContent.equalsIgnoreCase("")){
	 		    isCachedContentShown=true;
	 		 	List<Topic> topicInfo= parser.getTopTopic(topicContent);
	 		    adapter=new TopicAdaptor(context, topicInfo, mainAppDomain,displaymetrics);
				gvTopic.setAdapter(adapter);
				llLoading.setVisibility(View.GONE);
	 		    downloadContent();
	 	 }else
	 	 {
	 		 	isCachedContentShown=false;
		        // The Timer thread must not touch views, so each tick is posted here; the level
		        // goes up to 10 and the tick after 10 sets 0, an 11-tick cycle of 5.5 s at 500 ms
		        // per tick.
		        final Handler messageHandler = new Handler() {
		        				@Override
		        				public void handleMessage(Message msg) {
		        					super.handleMessage(msg);
		        					int what=msg.what;
		        					if (what==0){
		        						if (loadingStep<10){
		            						loadingStep=loadingStep+1;
		            						ivLoadingLogo.setImageLevel(loadingStep);
		            					}
		        						else{
		            						loadingStep=0;
		            						ivLoadingLogo.setImageLevel(loadingStep);
		            					}
		        					}
		        				}
		        			};
		        			// First tick after loadingDelay, then one every loadingperiod, both
		        			// 500 ms.
		        			timer.scheduleAtFixedRate(new TimerTask() {
		        				@Override
		        				public void run() {
		        				messageHandler.sendEmptyMessage(0);
		        				}
		        			}, loadingDelay, loadingperiod);
		      	      downloadContent();		 	  
	 		 	
	 	 }
	}
	 private void downloadContent(){
			// Names and values are parallel lists: the value at index i belongs to the name at
			// index i.
			List<String> paramsName = new ArrayList<String>();  
		    List<String> paramsValue = new ArrayList<String>();
		    paramsName.add("catID");  
			paramsValue.add(catID);  
		    // The result arrives through jsonCallback with processID 6, or through jsonError. The
		    // task is kept so onDestroy can cancel it.
		    downloadAsyncTask=new DownloadAsyncTask(context,"api/v2/content/getTopDownTopicByCategory/",6,jsonCallback,false,DownloadAsyncTask.HTTP_VERB.POST.getVal(),paramsName,paramsValue);
		}
	 private void initPage(){
	      // The app URL, read with an empty default; it is passed to every TopicAdaptor built
	      // here.
	      mainAppDomain=appPref.getAppURL(context, "");
		  gvTopic= (GridView) thisView.findViewById(R.id.gvTopic); 
		  // Filled with the default display's metrics and passed to the adapter.
		  displaymetrics = new DisplayMetrics();
	      getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	 }
	 public void onStart() {
	        super.onStart();
	 }
	 public void onDestroy() {
		 // Cancels the pending request and the logo timer so both stop with the fragment.
		 if (downloadAsyncTask != null) {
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
	 public void onStop() {
	     super.onStop(); 
	 }
	 @Override
	 public void onLowMemory() {
	    System.gc();
	 }
	@Override
	public void jsonCallback(Object data,int processID,int index) {
		// Only the reply to this request is handled, and only when no cached grid is shown; null
		// data stops the logo and shows a generic error.
		if (processID==6 && !isCachedContentShown){
		if (data!=null){
		    // Unchecked cast: data for processID 6 is taken to be the parsed topic list.
		    List<Topic> topicInfo= (List<Topic>) data;
		    adapter=new TopicAdaptor(context, topicInfo, mainAppDomain,displaymetrics);
		    gvTopic.setAdapter(adapter);
		    llLoading.setVisibility(View.GONE);
		    timer.cancel();
		}
		else
		{   timer.cancel();
			Utils.showErrorUnexpected(context);
		}
		}
		
	}
	@Override
	public void jsonError(String msg,int processID) {
		if (!isCachedContentShown){
			timer.cancel();
		    Utils.showErrorMessage(context,msg);	
		}
		
	}
}
