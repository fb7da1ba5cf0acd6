/*
 * Shows the newest feed entries page by page in a pull-to-refresh list that loads from its end.
 * The first page is requested at start under process ID 25; it replaces the adapter, and the total
 * row count is taken from its first entry. Reaching the last visible item requests the next page
 * under ID 24, and its rows are appended to the same list. currentIndex, itemPerPage and
 * totalTopic decide both whether another page is fetched and which label the pull shows. A looping
 * loading logo runs until the first page arrives, and back goes through MainActivity's shared
 * fragment manager.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.adapter.LatestFeedAdaptor;
import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.UserLog;
import com.drariza.entities.UserProfile;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LatestFeedActivity  extends Activity implements JsonCallback{
	AppPreferences appPref=new AppPreferences();
	TextView tvBreadcrumb;
	Button btnBack;
	PullToRefreshListView gvData;
	LatestFeedAdaptor adapter;	
	Drawable dEndOfList;
	List<UserLog> userLog;
	UserProfile userProfile;
	private String mainAppDomain="";
	private DownloadAsyncTask downloadAsyncTask;
	/**
	 * Total rows on the server, read from the first page; 0 until that page arrives.
	 */
	int totalTopic=0;
	/**
	 * Count of pages asked for beyond the first; it increases on every last-item event, even when
	 * no request follows.
	 */
	int currentIndex=0;
	int itemPerPage=10;
	LinearLayout llLoading;
	ImageView ivLoadingLogo;
	int loadingStep=0;
	int loadingDelay=500;
	int loadingperiod=500;
	Timer timer=new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest_feed);
		initPage();
	}
	
	private void initPage(){
		// Prefix for the relative image paths used by the adapter, read with an empty default.
		mainAppDomain=appPref.getAppURL(this, "");
		
		llLoading=(LinearLayout) findViewById(R.id.llLoading);
		ivLoadingLogo=(ImageView) findViewById(R.id.ivLoadingLogo);
		
		Handler messageHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            if (msg.what == 0) {
	            	if(loadingStep<10){
	        			loadingStep++;
	        			ivLoadingLogo.setImageLevel(loadingStep);
	        		}else{
	        			loadingStep=0;
	        			ivLoadingLogo.setImageLevel(loadingStep);
	        		}	                 
	            }
	        }
	    };
      // Same cycle as the home loader: levels 1 to 10, then 0, eleven 500 ms ticks per loop, until
      // the first page or onDestroy cancels it.
      timer.scheduleAtFixedRate( new TimerTask() {
          public void run() {
        	  messageHandler.sendEmptyMessage(0);
          }
      }, loadingDelay, loadingperiod);
		
		tvBreadcrumb=(TextView) findViewById(R.id.tvBreadcrumb);
		tvBreadcrumb.setText("Latest feeds");
		btnBack=(Button) findViewById(R.id.btnGoBack);
		gvData=(PullToRefreshListView) findViewById(R.id.gvData);
		// Shown as the pull drawable once no rows remain.
		dEndOfList=getResources().getDrawable(R.drawable.null_img);
		
		Utils.getChangeFont(tvBreadcrumb, this, Utils.FontStyle.LIGHT.getVal());
		Utils.setLoadingLayoutFont(gvData.getLoadingLayoutProxy(), this);
		gvData.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		List<String> paramsName = new ArrayList<String>();
		List<String> paramsValue = new ArrayList<String>();
		// The first page asks for rows 0 to 10, while later pages start one past a multiple of
		// ten.
		paramsName.add("fromRow");paramsValue.add(0+"");
		paramsName.add("toRow");paramsValue.add(itemPerPage+"");
		downloadAsyncTask= new DownloadAsyncTask(LatestFeedActivity.this, "api/v2/content/getNewFeed", 25, LatestFeedActivity.this, false,DownloadAsyncTask.HTTP_VERB.POST.getVal(),paramsName,paramsValue);
		
		gvData.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
            @Override  
            public void onLastItemVisible() {
            	currentIndex++;            	
            	// For index n the range is 10n+1 to 10(n+1): n=1 gives 11 to 20, n=2 gives 21 to
            	// 30.
            	int fromRow=itemPerPage*currentIndex+1;
            	int toRow=itemPerPage*(currentIndex+1);
            	// Checked with the increased index: with 25 total rows, n=1 (10) and n=2 (20) load
            	// but n=3 (30) does not. Before the first page arrives totalTopic is 0, so nothing
            	// is fetched.
            	if(itemPerPage*currentIndex<=totalTopic){
            		List<String> paramsName = new ArrayList<String>();
            		List<String> paramsValue = new ArrayList<String>();
            		paramsName.add("fromRow");paramsValue.add(fromRow+"");
            		paramsName.add("toRow");paramsValue.add(toRow+"");
            		// Not stored, so onDestroy does not cancel it.
            		new DownloadAsyncTask(LatestFeedActivity.this, "api/v2/content/getNewFeed", 24, LatestFeedActivity.this, false,DownloadAsyncTask.HTTP_VERB.POST.getVal(),paramsName,paramsValue);
            	}            	
            }  
        });
		 gvData.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Only a pull from the end, at the pull-to-refresh stage, sets the label.
				if(direction.toString().equalsIgnoreCase(PullToRefreshBase.Mode.PULL_FROM_END.toString())){
					if(state.toString().equalsIgnoreCase(PullToRefreshBase.State.PULL_TO_REFRESH.toString())){
						// With 25 rows and n=3, 30 is at least 25, so the end label and drawable
						// appear.
						if(itemPerPage*currentIndex>=totalTopic){
		            		refreshView.getLoadingLayoutProxy().setReleaseLabel("No more item");
		            		refreshView.getLoadingLayoutProxy().setLoadingDrawable(dEndOfList);
		            	}else
		            		refreshView.getLoadingLayoutProxy().setReleaseLabel("Release to load more");
					}
				}				
			}
		});	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Pops MainActivity's shared back stack. Other keys, such as volume, keep their
	    	// default handling.
	    	MainActivity.fm.popBackStack();
	    }
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View v) {
		if (v == btnBack) {
			MainActivity.fm.popBackStack();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onDestroy() {
		if(downloadAsyncTask!=null){
			downloadAsyncTask.cancel(true);
			downloadAsyncTask=null;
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
		// The first page replaces the adapter; process ID 24 only appends to it.
		if(processID==25){
			if(data!=null){
				userLog=(List<UserLog>) data;
				adapter=new LatestFeedAdaptor(this, userLog, mainAppDomain);
				// The total is read from the first entry; an empty page leaves it at 0, so no
				// further pages are fetched.
				totalTopic=userLog.size()>0?userLog.get(0).getItem_Total_Row():0;
				gvData.setAdapter(adapter);
				gvData.onRefreshComplete();
				timer.cancel();
				llLoading.setVisibility(View.GONE);
			}			
		}else if(processID==24){
			if(data!=null){
				List<UserLog> moreLogInfo=(List<UserLog>) data;
				if(moreLogInfo.size()>0){
					// Appends to the list the adapter was built on, so it must already exist from
					// the ID 25 result.
					userLog.addAll(moreLogInfo);
					adapter.notifyDataSetChanged();
				}
				// Clearing the page list after addAll leaves the copied entries in userLog.
				moreLogInfo.clear();
			}		
		}
	}

	@Override
	public void jsonError(String msg, int processID) {
		// Both page requests report errors only through this message.
		Utils.showErrorMessage(this, msg);
	}

}
