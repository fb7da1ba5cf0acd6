/*
 * Shows the category list with a rotating ad banner and a looping loading logo, and opens a topic
 * in MainActivity's shared fragment manager when a notification key arrives in the launch extras.
 * All setup happens only when the starting intent carries extras. In that case initPage wires the
 * banner, pull-to-refresh, GCM registration and an update notice, and then onCreate starts the
 * logo animation and requests categories under process ID 2. The result comes back through
 * jsonCallback, or through jsonError, which builds the list from category JSON cached in
 * LocalDatabase instead; both stop the loading timer and hide its layout. Two Timers run
 * meanwhile, one for the logo and one for the ads, and onDestroy cancels both along with the first
 * download.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drariza.adapter.CategoryAdaptor;
import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.connection.PopupCallback;
import com.drariza.dialog.DialogConfirm;
import com.drariza.entities.AppAds;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.Category;
import com.drariza.entities.NotificationInfo;
import com.drariza.fragments.TopicDetailFragment;
import com.drariza.gcm.ServerUtilities;
import com.drariza.parser.ParserHelper;
import com.drariza.sqlite.Constants;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity implements JsonCallback,PopupCallback{
	PullToRefreshListView listView;
	JsonCallback jsonCallback;
	CategoryAdaptor categoryAdaptor;
	PopupCallback popupCallback;
	DownloadAsyncTask downloadAsyncTask; 
	
	DisplayImageOptions options;
	ImageLoader imageLoader;
	ImageView ivAds;
	ArrayList<AppAds> appAds=new ArrayList<AppAds>();
	AppPreferences appPref=new AppPreferences();
	/**
	 * Position in appAds of the banner now shown; the click listener opens this ad's URL and
	 * UpdateTimeTask advances it.
	 */
	int indexAds=0;
	private String mainAppDomain="";
	/**
	 * Set while the server registration task runs and reset to null in its onPostExecute.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	NotificationInfo notificationInfo;
	private String gcmRegId = "";
	
	LinearLayout llLoading;
	ImageView ivLoadingLogo;
	/**
	 * Current level of the loading logo, cycling from 0 to 10 as the timer ticks.
	 */
	int loadingStep=0;
	/**
	 * Milliseconds before the first logo step, and between steps for loadingperiod.
	 */
	int loadingDelay=500;
	int loadingperiod=500;
	Timer timer=new Timer();
	/**
	 * Created in initPage, so it stays null when onCreate got no extras; onDestroy checks for
	 * that.
	 */
	Timer adsTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		jsonCallback=this;		
		Bundle b=getIntent().getExtras();
		// Without extras the activity only inflates its layout: no list, ads, timers or download
		// are set up.
		if(b!=null){
			//--get the list ads item to show advertise 
			appAds=(ArrayList<AppAds>)b.getSerializable("AppAds");
			// initPage reads appAds, so it must run after the extra is read; it also assigns
			// listView, which jsonCallback later uses.
			initPage();
			
			//--accept notification from server
			notificationInfo=(NotificationInfo) b.getSerializable("NotificationInfo");			
			// Any exception here, such as one from a missing NotificationInfo extra, is only
			// printed, and onCreate goes on to start the loading.
			try {
				// An empty message key means there is nothing to open; otherwise the key becomes
				// the BundleInfo argument of a TopicDetailFragment.
				if(!notificationInfo.getMsgKey().equalsIgnoreCase("")){
					BundleInfo bundleInfo=new BundleInfo(notificationInfo.getMsgKey(),"");
					Bundle args = new Bundle();
					args.putParcelable("BundleInfo", bundleInfo);
					// The fragment is placed through MainActivity's static manager only if that
					// manager exists, and it goes on the back stack so back returns to the
					// previous content.
					if(MainActivity.fm!=null){
						FragmentTransaction ft = MainActivity.fm.beginTransaction();
						Fragment fragment = new TopicDetailFragment();
						fragment.setRetainInstance(false);	
						fragment.setArguments(args);
						ft.replace(R.id.fragment_content, fragment, "TopicDetailFragment");
						ft.addToBackStack("TopicDetailFragment");
						ft.commit();
					}	
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//--Call web service to load categories from startup and display to user 
			llLoading=(LinearLayout) findViewById(R.id.llLoading);
			ivLoadingLogo=(ImageView) findViewById(R.id.ivLoadingLogo);
			
			// Created on the main thread, so handleMessage runs there and may touch ivLoadingLogo,
			// while the Timer below fires on its own thread.
			Handler messageHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		            if (msg.what == 0) {
		            	// After ten ticks loadingStep is 10 and the eleventh tick sets it back to
		            	// 0, so one loop is 11 levels, 5.5 s at 500 ms.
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
	      // The animation runs until a category result, the error fallback or onDestroy cancels
	      // this timer.
	      timer.scheduleAtFixedRate( new TimerTask() {
	          public void run() {
	        	  messageHandler.sendEmptyMessage(0);
	          }
	      }, loadingDelay, loadingperiod);
	      // Process ID 2 tells jsonCallback to build the category list; the reference is kept so
	      // onDestroy can cancel this request.
	      downloadAsyncTask= new DownloadAsyncTask(HomeActivity.this, "api/v2/content/getCategories", 2, this, false,DownloadAsyncTask.HTTP_VERB.GET.getVal(),null,null);			
		}
		
	}	
	/**
	 * Reads appAds and the stored app URL, so the list of ads must be set before this runs.
	 */
	private void initPage(){
		popupCallback=this;
		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder().build();
		ivAds=(ImageView) findViewById(R.id.ivAds);
		listView=(PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		Utils.setLoadingLayoutFont(listView.getLoadingLayoutProxy(), this);
		this.doRegisterDevice();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh reuses process ID 2, so jsonCallback replaces the adapter and ends the
				// pull indicator; this task is not kept, so onDestroy does not cancel it.
				new DownloadAsyncTask(HomeActivity.this, "api/v2/content/getCategories", 2, jsonCallback, false,DownloadAsyncTask.HTTP_VERB.GET.getVal(),null,null);	
			}
		});
		// Image paths from the ads and categories are relative and get this domain as a prefix; a
		// default is stored the first time so later reads find it.
		mainAppDomain=appPref.getAppURL(this, "");
		if(mainAppDomain.equalsIgnoreCase("")){
			mainAppDomain="http://app.example/";
			appPref.saveAppURL(this, mainAppDomain);
		}
		// The first ad is shown at once; an empty image path leaves the banner blank until the
		// first rotation.
		if(!appAds.get(0).getITEM_IMG().equalsIgnoreCase(""))
			Utils.showImage(Utils.CachedFolder.ADS.getIndex(), mainAppDomain+appAds.get(0).getITEM_IMG(), ivAds, imageLoader, options);
		// Ad rotation has a Timer of its own, apart from the loading one, and it ends in onDestroy.
		adsTimer = new Timer();
	    adsTimer.schedule(new UpdateTimeTask(),2000, 10000);//--Rotate ads after 2s and then every 10s
	    
	    ivAds.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(appAds.size()>0){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(appAds.get(indexAds).getITEM_URL()));
		    		startActivity(browserIntent);
				}				
			}
		});
	    
	 //--Encap code to check newest version and notify to user via notification system
	    try {
	    	 // Compares the installed versionName, read as a float, with the latest version stored
	    	 // in preferences; for example, installed 1.5 and stored 1.6 posts the notice.
	    	 float versionCodeDevice=getCurrentVersionCode();
	    	 String latestVersionCode=appPref.getSharedPref(this, AppPreferences.Keys.APP_VERSION.getVal());
	    	 String appURL=appPref.getSharedPref(this, AppPreferences.Keys.APP_GURL.getVal());
	    	 // A stored or installed value that is not a number throws NumberFormatException,
	    	 // which the catch below prints, and no notice is posted.
	    	 if(versionCodeDevice<Float.parseFloat(latestVersionCode)){
	    		String sMessage="New version "+latestVersionCode+" update available.";
	    		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("English Podcast")
		        .setAutoCancel(true)
		        .setContentText(sMessage)
		        .setWhen(System.currentTimeMillis()); 
	    		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		    	notificationIntent.setData(Uri.parse(appURL));
				// Tapping the notice opens the stored app URL; FLAG_UPDATE_CURRENT refreshes the
				// data of an existing PendingIntent with request code 0.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);				
		        mBuilder.setContentIntent(contentIntent);
		        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    	// Notification ID 0 means a later notice replaces this one rather than adding a
		    	// second.
		    	notificationManager.notify(0,mBuilder.build());
	    	 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns 1.0 when the package lookup fails; a versionName that is not a float, such as 1.2.3,
	 * throws NumberFormatException out to the caller.
	 */
	private float getCurrentVersionCode(){
		float versionCode=1.0f;
	    try {
	        PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
	        versionCode = Float.parseFloat(pInfo.versionName);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return versionCode;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // The answer arrives in popUpCallback under process ID 5. Other keys, such as volume, keep
	    // their default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        DialogConfirm mDialog = new DialogConfirm(getParent(),"Exit", "Are you sure you want to exit?", "No", "Yes", 5, popupCallback);
			mDialog.show();
	    }
	    // Returning true for back consumes it, so the activity stays open until the dialog answer
	    // arrives.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	private void doRegisterDevice(){		
		GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        gcmRegId = GCMRegistrar.getRegistrationId(this);
        // An empty stored ID means the device has no GCM registration yet, so one is requested.
        if (gcmRegId.equals("")) {
            // The ID can still be empty right after this call, which is why it is read again
            // below.
            GCMRegistrar.register(this, com.drariza.gcm.Constants.GCM_SENDER_ID);
            if(!GCMRegistrar.getRegistrationId(this).equalsIgnoreCase(""))//--check again to ensure it add success
            	gcmRegId=GCMRegistrar.getRegistrationId(this);
        } else {
            // When an ID is already held, nothing is sent if the app server has it too; otherwise
            // it is sent from a background task.
            if (GCMRegistrar.isRegisteredOnServer(this)) {
            	gcmRegId=GCMRegistrar.getRegistrationId(this);
            } else {
                final Context context = this; //pointer instance class to use in inner class function
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {                        
                        boolean registered = ServerUtilities.register(context, gcmRegId);
                        if (!registered) {
                            // A failed server registration drops the GCM registration as well, so
                            // the two stay in step.
                            GCMRegistrar.unregister(context);
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {                       
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.execute(null, null, null);
            }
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
		// This field holds only the first category request; refresh tasks are not tracked.
		if(downloadAsyncTask!=null){
			downloadAsyncTask.cancel(true);
			downloadAsyncTask=null;
		}			
		timer.cancel();
		if(adsTimer!=null){
			adsTimer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		// This only asks the VM to collect garbage; no caches or views are released here.
		System.gc();
	}
	
	@Override
	public void jsonCallback(Object data, int processID, int index) {
		// Any other process ID, or null data, changes nothing.
		if(processID==2){
			if(data!=null){					
				final List<Category> categoryInfo=(List<Category>) data;
				categoryAdaptor=new CategoryAdaptor(this, categoryInfo, mainAppDomain);
				listView.setAdapter(categoryAdaptor);
				listView.onRefreshComplete();
				// Timer.cancel may be called more than once; later calls have no effect, so
				// refreshes reaching this line again change nothing.
				timer.cancel();
				llLoading.setVisibility(View.GONE);
			}
		}		
	}

	@Override
	public void jsonError(String msg, int processID) {
		// Falls back to the category JSON cached in LocalDatabase under the module name at index 2
		// with key 0, and builds the same list as jsonCallback; a failed read or parse shows the
		// generic error instead.
		try{
			LocalDatabase db=new LocalDatabase(getApplicationContext());
			ParserHelper parser=new ParserHelper();			
			String catContent=db.getContentByModuleName(this, Constants._SQL_MODULE_NAME[2], "0");
			final List<Category> categoryInfo=parser.getCategory(catContent);
			categoryAdaptor=new CategoryAdaptor(this, categoryInfo, mainAppDomain);
			listView.setAdapter(categoryAdaptor);
			listView.onRefreshComplete();
			timer.cancel();
			llLoading.setVisibility(View.GONE);
		}catch (Exception e) {
			e.printStackTrace();
			Utils.showErrorUnexpected(this);
		}
	}
	
	@Override
	public void popUpCallback(Object data, int processID, Object obj, int checkedID, int position) {
		if(processID==5){
			// The dialog passes 1 for yes; any other number keeps the app open.
			int isAccept=Integer.parseInt(data.toString());
			if(isAccept==1){//--accept to exit the app
				finish();
			}
		}		
	}
	
	
	/**
	 * Runs on the Timer's thread, so the image change is posted to the banner's UI thread.
	 */
	class UpdateTimeTask extends TimerTask {
		  public void run() {
	      ivAds.post(new Runnable() {
	        public void run() {
	        	// Advances and wraps: with three ads the index goes 0, 1, 2, 0; with one ad it
	        	// stays at 0 and reloads the same image.
	        	if(indexAds<appAds.size()-1){
	        		indexAds+=1;
	        		Utils.showImage(Utils.CachedFolder.ADS.getIndex(),mainAppDomain+appAds.get(indexAds).getITEM_IMG(), ivAds, imageLoader, options);
	        	}else{
	        		indexAds=0;
	        		Utils.showImage(Utils.CachedFolder.ADS.getIndex(),mainAppDomain+appAds.get(indexAds).getITEM_IMG(), ivAds, imageLoader, options);
	        	}	        	
	        }
	      });
	    }
	}
	
}
