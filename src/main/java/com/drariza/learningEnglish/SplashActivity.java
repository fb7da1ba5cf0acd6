/*
 * Starting screen. It prepares the local database and, only while the first-launch flag is empty,
 * the cache folder and upgraded local data. It then fetches app settings to decide what
 * MainActivity receives. With a connection it requests settings as process 1, and jsonCallback
 * stores nine config values and starts MainActivity with the ads and the notification from the
 * launch intent. Without a connection MainActivity starts after one second with no extras. If the
 * request fails, jsonError rebuilds the settings from locally stored content, or, if that throws,
 * shows the error and finishes after 2.5 seconds.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.AppConfig;
import com.drariza.entities.AppSetting;
import com.drariza.entities.NotificationInfo;
import com.drariza.parser.ParserHelper;
import com.drariza.sqlite.Constants;
import com.drariza.sqlite.DataBaseHelper;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.facebook.FacebookSdk;

import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends Activity implements JsonCallback{

	private Handler handler;
	NotificationInfo notificationInfo;
	AppPreferences appPref=new AppPreferences();
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        FacebookSdk.sdkInitialize(this);
        DataBaseHelper dbHelper=new DataBaseHelper(this.getApplicationContext());
        try {
			// An IOException here is only printed, and startup carries on.
			dbHelper.createDataBase();
			dbHelper.close();			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
        String firstLauch=appPref.getSharedPref(this, AppPreferences.Keys.APP_FIRST_LAUNCH.getVal());
        // An empty flag means the first-launch steps have not run; the "0" written below keeps
        // them from running again.
        if(firstLauch.equalsIgnoreCase("")){            	
        	Utils.createCachedFolder();
        	LocalDatabase db = new LocalDatabase(getApplicationContext());
            db.upgradeDatabase(getApplicationContext());
            appPref.saveSharedPref(this, AppPreferences.Keys.APP_FIRST_LAUNCH.getVal(), "0");
        }
        Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("NotificationInfo")) {
			notificationInfo = (NotificationInfo) bundle.getSerializable("NotificationInfo");
		} else {
			// A NotificationInfo with three empty strings stands in when the intent carries none,
			// so the bundles below never hold null.
			notificationInfo = new NotificationInfo("", "", "");
		}
        
		if(Utils.isConnectionAvailable(this)){
			// Process ID 1 routes the settings answer to jsonCallback; no parameters are sent with
			// this GET.
			new DownloadAsyncTask(this,"api/v2/setting",1,this, false,DownloadAsyncTask.HTTP_VERB.GET.getVal(), null, null);
		}else{				
			handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			};
			// Offline, MainActivity opens after 1000 ms without ads or notification extras.
			handler.postDelayed(r, 1000);
		}
    }
	@Override
	public void jsonCallback(Object data, int processID, int index) {
		if(processID==1){
			if(data!=null){
				AppSetting appSetting=(AppSetting) data;
				saveAppConfig(appSetting.getAppConfig());
				Bundle loadInfo = new Bundle();
				loadInfo.putSerializable("AppAds", appSetting.getAppAds());
				loadInfo.putSerializable("NotificationInfo", notificationInfo);
				Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainIntent.putExtras(loadInfo);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}else{
				// A null answer shows the generic error and leaves this screen open.
				Utils.showErrorUnexpected(SplashActivity.this);
			}
			
		}
		
	}
	/**
	 * Maps entries 0 to 8 by position to the nine arguments of saveAppConfig, so a list with fewer
	 * than nine entries throws IndexOutOfBoundsException.
	 */
	private void saveAppConfig(ArrayList<AppConfig> appConfig){
		appPref.saveAppConfig(this.getApplicationContext(),
				appConfig.get(0).getITEM_VAL(),
				appConfig.get(1).getITEM_VAL(),
				appConfig.get(2).getITEM_VAL(),
				appConfig.get(3).getITEM_VAL(),
				appConfig.get(4).getITEM_VAL(),
				appConfig.get(5).getITEM_VAL(),
				appConfig.get(6).getITEM_VAL(),
				appConfig.get(7).getITEM_VAL(),
				appConfig.get(8).getITEM_VAL());
	}
	@Override
	public void jsonError(String msg, int processID) {
		try {
			// Fall back to the locally stored settings when the server can't be reached
			LocalDatabase db=new LocalDatabase(getApplicationContext()); 
			ParserHelper parser=new ParserHelper();
			// Reads the stored content for module name 1 with key "0"; if it is empty,
			// upgradeDatabase runs and the read is tried once more.
			String appSettingContent=db.getContentByModuleName(this, Constants._SQL_MODULE_NAME[1], "0");
			if(appSettingContent.equalsIgnoreCase("")){
				db.upgradeDatabase(getApplicationContext());
				appSettingContent=db.getContentByModuleName(this, Constants._SQL_MODULE_NAME[1], "0");
			}
			AppSetting appSetting=parser.getAppSetting(appSettingContent);
			Bundle loadInfo = new Bundle();
			loadInfo.putSerializable("AppAds", appSetting.getAppAds());
			loadInfo.putSerializable("NotificationInfo", notificationInfo);
			Intent mainIntent=new Intent(this,MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.putExtras(loadInfo);
			SplashActivity.this.startActivity(mainIntent);
			SplashActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showErrorMessage(this, msg);
			handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					SplashActivity.this.finish();					
				}
			};
			// The screen finishes 2500 ms after the error message is shown, and MainActivity is
			// not started.
			handler.postDelayed(r, 2500);			
		}		
	}
}
