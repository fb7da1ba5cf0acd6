/*
 * Lists topics already saved in the local database in a pull-to-refresh grid, ten rows per page.
 * On create, a getData task shows a progress dialog, loads the first page off the UI thread, then
 * binds it and reads the total row count from the first row. Reaching the last visible item loads
 * the next page from the database on the UI thread and appends it to the same list the adapter
 * shows. Offline, Back finishes the screen and the empty message links to Wi-Fi settings; online,
 * Back pops MainActivity's static fragment stack.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drariza.adapter.TopicDownloadAdaptor;
import com.drariza.entities.Topic;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class MyTopicActivity extends Activity
{
	PullToRefreshGridView gvTopic;
	TopicDownloadAdaptor adapter;
	Drawable dEndOfList;
	Button btnBack;
	
	TextView tvBreadcrumb, tvEmpty;
	
	ProgressDialog progressDialog;
	
	List<Topic> topicInfo;
	AppPreferences appPref = new AppPreferences();
	/**
	 * Base address read from preferences, empty when unset, and passed to the adapter.
	 */
	private String mainAppDomain = "";
	
	/**
	 * totalTopic comes from the first loaded row; currentIndex counts the pages loaded after the
	 * first, each itemPerPage rows long.
	 */
	int totalTopic = 0;
	int currentIndex = 0;
	int itemPerPage = 10;
	DisplayMetrics displaymetrics;
	LocalDatabase db = null;
	
	/**
	 * isDelete is only assigned here, so the adapter is always built with false.
	 */
	Boolean isOffline = false, isDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic);

		initPage();
	}
	
	private void initPage()
	{
		mainAppDomain = appPref.getAppURL(this, "");
		db = new LocalDatabase(this);
		
		gvTopic = (PullToRefreshGridView)findViewById(R.id.gvTopic);
	
	    dEndOfList = getResources().getDrawable( R.drawable.null_img);
	    
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		tvBreadcrumb = (TextView)findViewById(R.id.tvBreadcrumb);
		btnBack = (Button)findViewById(R.id.btnGoBack);
		tvEmpty = (TextView)findViewById(android.R.id.empty);
		
		Utils.getChangeFont(tvBreadcrumb, this, Utils.FontStyle.LIGHT.getVal());
		Utils.setLoadingLayoutFont(gvTopic.getLoadingLayoutProxy(), this);		
		
		// Only pulling from the end is enabled; it serves as the load-more gesture.
		gvTopic.setMode(Mode.PULL_FROM_END);
		
		if (!Utils.isConnectionAvailable(this))
		{
			isOffline = true;			
			btnBack.setVisibility(View.GONE);
			tvBreadcrumb.setText("   My topics");
			tvEmpty.setText(Html.fromHtml("You don't have any topic to use in offline mode.<br> Please turn on your Wireless and restart the application to download topic.<br><br>Click here to switch Wireless on"));			
			tvEmpty.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v) 
				{
					// Tapping the empty message closes this screen and opens the system Wi-Fi
					// settings.
					finish();
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)); 
				}				
			});
		}
		else
		{
			tvBreadcrumb.setText("My topics");
		}		
		
		gvTopic.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible() 
			{			
				// currentIndex is raised before the rows are computed, so the first scroll asks
				// for page 1, not page 0.
				currentIndex++;
				
				// Example with itemPerPage 10 and currentIndex 1: fromRow is 10 and toRow is 20.
				int fromRow = itemPerPage*currentIndex;
				int toRow = itemPerPage*(currentIndex + 1);
				
				// Example with totalTopic 25: pages at currentIndex 1 and 2 load, since 10 and 20
				// are within 25. At 3 the product 30 exceeds 25, so nothing is read, but
				// currentIndex still grows on each later scroll.
				if ((itemPerPage*currentIndex) <= totalTopic)
				{					
					List<Topic> moreTopicInfo = db.getDownloadTopic(MyTopicActivity.this, fromRow, toRow);
					
					if (moreTopicInfo.size() > 0)
					{						
						topicInfo.addAll(moreTopicInfo);
						adapter.notifyDataSetChanged();
					}
					moreTopicInfo.clear();
				}
			}				
		});		
							
		gvTopic.setOnPullEventListener(new OnPullEventListener<GridView>()
		{
			
			@Override
			public void onPullEvent(PullToRefreshBase<GridView> refreshView, State state, Mode direction) 
			{
				// Enum names are compared as strings; the label changes only when a pull from the
				// end reaches PULL_TO_REFRESH. Example: totalTopic 25 and currentIndex 3 give 30
				// >= 25, so "No more item" and the end-of-list drawable appear.
				if (direction.toString().equalsIgnoreCase("PULL_FROM_END") && state.toString().equalsIgnoreCase("PULL_TO_REFRESH"))
				{
					if ((itemPerPage*currentIndex) >= totalTopic)
					{
						refreshView.getLoadingLayoutProxy().setReleaseLabel("No more item");
						refreshView.getLoadingLayoutProxy().setLoadingDrawable(dEndOfList);
					}
					else
					{
						refreshView.getLoadingLayoutProxy().setReleaseLabel("Release to load more");
					}
				}
			}
		});				
		
		new getData().execute();		
	}	
	
	private void getDataList()
	{
		// First page, rows 0 to 10, the same size as itemPerPage; it runs inside doInBackground,
		// off the UI thread.
		topicInfo = db.getDownloadTopic(this, 0, 10);
	}
	
	private void bindingData()
	{
		// An empty result leaves the adapter unset and shows the empty message. Otherwise a new
		// adapter replaces any old one and paging restarts from the first page.
		if (topicInfo.size() > 0)
		{
			adapter = new TopicDownloadAdaptor( this, topicInfo, mainAppDomain, displaymetrics, isDelete);

			gvTopic.setAdapter(adapter);
			gvTopic.onRefreshComplete();
			
			totalTopic = topicInfo.get(0).getITEM_TOTAL_ROW();
			currentIndex = 0;
			
			tvEmpty.setVisibility(View.GONE);
		}
		else
		{
			tvEmpty.setVisibility(View.VISIBLE);
		}
	}
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Online, this screen lives inside MainActivity's flow, so Back pops its fragment
			// stack. Offline, it finishes. Other keys, such as volume, keep their default handling.
			if (!isOffline)
				MainActivity.fm.popBackStack();
			else
				finish();
		}	
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View v) 
	{
		if ( v == btnBack)
		{			
			if (!isOffline)
				MainActivity.fm.popBackStack();
			else
				finish();
		}
	}	

	@Override  
	public void onStart()
	{
	    super.onStart();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();    
	}
	
	@Override
	public void onPause() 
	{    	
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Only requests a garbage collection.
	 */
	@Override
    public void onLowMemory()
    {
        System.gc();
    }
	
	/**
	 * The progress dialog cannot be cancelled, so the screen is blocked until onPostExecute binds
	 * the data and dismisses it; the String[] result is always null and unused.
	 */
	class getData extends AsyncTask<Void, Void, String[]> 
	{
		@Override
	  	protected void onPreExecute()
		{
	   		progressDialog = new ProgressDialog(MyTopicActivity.this);
			progressDialog.setMessage("Please Wait....");  
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			super.onPreExecute();
		}
		
		
		@Override
		protected String[] doInBackground(Void... params) 
		{			
			// Load downloaded topics from the local database
			getDataList();			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result[])
		{			
			bindingData();	
			
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}			
		}
	}
}
