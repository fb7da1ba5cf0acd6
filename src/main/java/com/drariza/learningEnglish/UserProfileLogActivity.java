/*
 * Shows a user's recent activity log as a pull-to-refresh list that loads ten rows at a time from
 * the getUserActivities endpoint. initPage sends the first-page request with process ID 23 and
 * wires two listeners. Reaching the last visible item requests the next page with ID 24. Pulling
 * from the end changes the release label depending on whether rows remain. jsonCallback dispatches
 * on those IDs: it builds the adapter from the first page and appends later pages to the same
 * list. currentIndex, itemPerPage and totalTopic are shared by the listeners and the callback to
 * decide whether more pages exist.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.adapter.UserLogAdaptor;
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

public class UserProfileLogActivity extends Activity implements JsonCallback{
	 
	AppPreferences appPref = new AppPreferences();
	private DownloadAsyncTask downloadAsyncTask;
	Button btnBack;
	TextView tvBreadcrumb;
    UserProfile userProfile;
    UserLogAdaptor adapter;
    List<UserLog> userLog ;
    Drawable dEndOfList;
    PullToRefreshListView gvData;
    private String mainAppDomain = "";
    /**
     * Total row count reported by the server, taken from the first row of the first page; it stays
     * 0 until that page arrives.
     */
    int totalTopic = 0;
    /**
     * Index of the last page requested. For n of 1 or more, page n covers rows itemPerPage*n+1
     * through itemPerPage*(n+1).
     */
    int currentIndex = 0;
    int itemPerPage = 10;

	@Override 
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState); 
	        setContentView(R.layout.activity_user_profile_log);
	        Bundle bundle = getIntent().getExtras();
	        
	        if(bundle != null){
	        	// Every request reads ACC_ID from this profile in initPage, so the launching
	        	// intent is expected to carry this extra.
	        	userProfile = bundle.getParcelable("UserProfile");
	        }
	        initPage();
	} 
	

    private void initPage(){
    	mainAppDomain = appPref.getAppURL(UserProfileLogActivity.this, "");

        tvBreadcrumb        = (TextView) findViewById(R.id.tvBreadcrumb);
        tvBreadcrumb.setText("Latest activities");
        
        btnBack = (Button) findViewById(R.id.btnGoBack);
        
        gvData = (PullToRefreshListView) findViewById(R.id.gvData);
    
        // Shown as the loading image once the pull handler finds no more rows.
        dEndOfList = getResources().getDrawable(R.drawable.null_img);
        
        Utils.getChangeFont(tvBreadcrumb, this, Utils.FontStyle.LIGHT.getVal());
        Utils.setLoadingLayoutFont(gvData.getLoadingLayoutProxy(), this);
        
        // Only pulling from the bottom of the list triggers the loading layout.
        gvData.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        
        List<String> paramsName  = new ArrayList<String>();
		List<String> paramsValue = new ArrayList<String>();
		paramsName.add("userID");
		paramsValue.add(String.valueOf(userProfile.getACC_ID()));
		paramsName.add("fromRow");
		paramsValue.add("0");
		paramsName.add("toRow");
		paramsValue.add(String.valueOf(itemPerPage));
        // The first page asks for rows 0 to itemPerPage and is kept in downloadAsyncTask so
        // onDestroy can cancel it; its result comes back through jsonCallback with ID 23.
        downloadAsyncTask = new DownloadAsyncTask(UserProfileLogActivity.this, "api/v2/user/getUserActivities", 23, UserProfileLogActivity.this, true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
        
        gvData.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

        	@Override
        	public void onLastItemVisible() {
        		currentIndex++;
        		
        		// Worked example with itemPerPage 10 and totalTopic 25: the first call makes
        		// currentIndex 1 and asks for rows 11-20. The second asks for 21-30. On the third,
        		// 30 > 25, so nothing is sent. currentIndex still grows on calls that send
        		// nothing.
        		int fromRow = itemPerPage * currentIndex + 1;
        		int toRow = itemPerPage * (currentIndex + 1);
        		
        		// Load the next page only while there are rows left
        		if(itemPerPage*currentIndex <= totalTopic){
        		    Log.d("---" + this.getClass().getName() + "---", String.valueOf(fromRow) + "->" + toRow);
        			List<String> paramsName  = new ArrayList<String>();
        			List<String> paramsValue = new ArrayList<String>();
        			paramsName.add("userID");
        			paramsValue.add(String.valueOf(userProfile.getACC_ID()));
        			paramsName.add("fromRow");
        			paramsValue.add(String.valueOf(fromRow));
        			paramsName.add("toRow");
        			paramsValue.add(String.valueOf(toRow));
                    // This task is not kept, so onDestroy never cancels later-page requests.
                    new DownloadAsyncTask(UserProfileLogActivity.this, "api/v2/user/getUserActivities", 24, UserProfileLogActivity.this, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
                 }
            }
        });
        
        gvData.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Direction and state are compared by their enum names, so only a pull from the
				// end in its pull-to-refresh state changes the labels.
				if(direction.toString().equalsIgnoreCase("PULL_FROM_END")){
					if(state.toString().equalsIgnoreCase("PULL_TO_REFRESH")){
						// Uses the same page arithmetic as the last-item listener: once
						// itemPerPage*currentIndex reaches totalTopic, no further page will be
						// requested.
						if(itemPerPage*currentIndex >= totalTopic){
							refreshView.getLoadingLayoutProxy().setReleaseLabel("No more item");
							refreshView.getLoadingLayoutProxy().setLoadingDrawable(dEndOfList);
						}
						else{
							refreshView.getLoadingLayoutProxy().setReleaseLabel("Release to load more");
						}
					}
				}
				
			}
		});
      
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is handled here; other keys, such as volume, keep their default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK) MainActivity.fm.popBackStack();
	    // Returning true consumes Back, so the default finish does not also run.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    
    /**
     * Matches the clicked view by reference against btnBack; any other view is ignored.
     */
    public void onClick(View v){
        if(v == btnBack){
        	MainActivity.fm.popBackStack();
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
	    public void onLowMemory(){
	    	// Only asks the runtime for a garbage collection; nothing is released here.
	    	System.gc();
	    }
	    
	    @Override
	    public void onDestroy(){
	       // Cancelling with true lets the running task be interrupted, and clearing the field
	       // drops the reference to it.
	       if(downloadAsyncTask != null) {
	            downloadAsyncTask.cancel(true);
	            downloadAsyncTask = null; 
	        }
	        super.onDestroy();
	    }

		@Override
		public void jsonCallback(Object data, int processID, int index) {
			// ID 23 replaces the list and adapter with the first page; onRefreshComplete ends any
			// pull indicator still showing.
			if(processID == 23){
				if(data != null){
					userLog = (List<UserLog>)data;
					adapter = new UserLogAdaptor(this, userLog, mainAppDomain);
				    // Every row carries the overall total, so it is read from index 0. An empty
				    // first page sets it to 0.
				    totalTopic = userLog.size() > 0 ? userLog.get(0).getItem_Total_Row() : 0;
					gvData.setAdapter(adapter);
					gvData.onRefreshComplete();
				}
			}
			else if(processID == 24){
				if(data != null){
					// Later pages need the userLog and adapter set by an earlier ID 23 result; new
					// rows are appended so the adapter shows them after notifyDataSetChanged.
					List<UserLog> moreTopics = (List<UserLog>)data;
					if(moreTopics.size() > 0) {
						userLog.addAll(moreTopics);
						adapter.notifyDataSetChanged();
        			}
        			
        			// addAll has already copied the references into userLog, so clearing this list
        			// leaves the shown rows in place.
        			moreTopics.clear();
				}
			}
		}
		
		@Override
		public void jsonError(String msg, int processID) {
			// Every failed request, whatever its process ID, is reported through the same message
			// call.
			Utils.showErrorMessage(this, msg);
		}
}
