/*
 * Lets a newly registered user activate the account with a code, ask for a new code, or log in
 * through a dialog. Server answers reach jsonCallback by process ID: 14 for activation, 15 for
 * resend, and 13, which popUpCallback feeds with the UserInfo from DialogLogin. On success the
 * screen pops MainActivity.fm's back stack if it was opened with fromPage 1, and calls
 * MainActivity.goHome otherwise. Resends are gated by the RESEND_STATUS preference. After each
 * successful resend a background thread sets it to "false" for two minutes, then back to "true",
 * and initPage lifts a lock whose thread is gone.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.connection.PopupCallback;
import com.drariza.dialog.DialogLogin;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.UserInfo;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;

/*
 * 	Active code 
 */
public class RegisterActivateActivity  extends Activity  implements JsonCallback, PopupCallback{
	private EditText edCode;
	private TextView  tvWelcome,tvLogin;
	private Button btnOk,btnResend;
	AppPreferences appPref=new AppPreferences();
	/**
	 * Stays 0 when the intent has no extras, which sends a successful activation or login to
	 * MainActivity.goHome.
	 */
	private int fromPage= 0;	
	private DownloadAsyncTask downloadAsyncTask;
	/** The two-minute resend lock; static, as the lock outlives this screen while the process lives. */
	private static Thread mResendLockThread;
	DialogLogin dialogLogin;
	/**
	 * Holds this activity so the anonymous click listener can hand it to DialogLogin as the
	 * callback.
	 */
	private PopupCallback popupCallback;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_activate);
        initPage();
    }

	private void initPage(){
		LinearLayout llContent=(LinearLayout)findViewById(R.id.llContent);	
		popupCallback = this;
		btnOk=(Button) findViewById(R.id.btnOk);
		btnResend=(Button) findViewById(R.id.btnResend);
		
		edCode=(EditText) findViewById(R.id.ed_Code);
		
		tvWelcome=(TextView) findViewById(R.id.tvWelcome);
		tvLogin=(TextView) findViewById(R.id.tvLogin);
		
		tvLogin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A new dialog is made on each tap, and the field keeps the latest one so the
				// process-13 branch can dismiss it.
				dialogLogin= new DialogLogin(RegisterActivateActivity.this, 3, popupCallback);
				dialogLogin.show();
				
			}
		});
		tvWelcome.setText("Welcome "+appPref.getSharedPref(this, AppPreferences.Keys.USER_REG_NAME.getVal())+", your account has been created successfully.");
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			BundleInfo  bundleInfo  = (BundleInfo) bundle.getParcelable("BundleInfo");
			// Key_1 carries the page as text, so "1" gives fromPage 1; a non-numeric value makes
			// parseInt throw NumberFormatException.
			fromPage=Integer.parseInt(bundleInfo.getKey_1());
		}
		
		Utils.getChangeFont(llContent, this,Utils.FontStyle.LIGHT.getVal());
		// A lock whose thread is gone, as after the process was killed during the wait, is lifted.
		if(mResendLockThread==null || !mResendLockThread.isAlive())
			appPref.saveSharedPref(this, AppPreferences.Keys.RESEND_STATUS.getVal(), "true");
	}

	
	public void onClick(View v) {
		if(v==btnOk){
			if(formValidation()){
				List<String> paramsName = new ArrayList<String>();
				List<String> paramsValue = new ArrayList<String>();
				paramsName.add("userID"); paramsValue.add(appPref.getSharedPref(RegisterActivateActivity.this, AppPreferences.Keys.USER_REG_ID.getVal()));
				paramsName.add("activationCode"); paramsValue.add(edCode.getText().toString().trim());
				// Sends the stored user ID and trimmed code; the answer returns as process 14.
				downloadAsyncTask = new DownloadAsyncTask(this, "api/v2/user/activateAccount", 14, this, true,
						DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
			}						
		}else if(v==btnResend){
			// An empty value counts as unlocked, so a resend works before RESEND_STATUS has ever
			// been written.
			if(appPref.getSharedPref(RegisterActivateActivity.this, AppPreferences.Keys.RESEND_STATUS.getVal()).equalsIgnoreCase("true") || 
					appPref.getSharedPref(RegisterActivateActivity.this, AppPreferences.Keys.RESEND_STATUS.getVal()).equalsIgnoreCase("")){
				List<String> paramsName = new ArrayList<String>();
				List<String> paramsValue = new ArrayList<String>();
				paramsName.add("userID"); paramsValue.add(appPref.getSharedPref(RegisterActivateActivity.this, AppPreferences.Keys.USER_REG_ID.getVal()));
				downloadAsyncTask = new DownloadAsyncTask(this, "api/v2/user/resendActivationCode", 15, this, true,
						DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
			}else{
				// Any other value, such as "false" while the lock thread waits, only shows this
				// notice.
				Toast.makeText(v.getContext(), "Please wait for 2 mins. If you do not see activation code in your inbox within 5 minutes, please check your Spam/Bulk mailboxes.", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * The code is trimmed first, so input made only of spaces fails the check.
	 */
	private Boolean formValidation(){
		Boolean returnVal=true;
		if(edCode.getText().toString().trim().equalsIgnoreCase("")){
			showToast("Please enter activation code");
			returnVal=false;
		}
		return returnVal;
	}
	private void showToast(String message){
		  Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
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
    public void onDestroy(){    	
        if (downloadAsyncTask != null) {
        	downloadAsyncTask.cancel(true);
        	downloadAsyncTask = null;
        }
        super.onDestroy();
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
		// A null answer for any of these process IDs is passed over without a message.
		if(processID==14){
			if(data!=null){
				UserInfo userInfo=(UserInfo) data;
				// A user ID above zero means the server accepted the code; zero or less means it
				// was rejected.
				if (userInfo.getUserID()>0) {					
					// Status "1" marks the account as activated in the preferences.
					appPref.saveSharedPref(this,AppPreferences.Keys.USER_REG_STATUS.getVal(), "1");
					Toast.makeText(this, "Thank you, your account has been successfully activated", Toast.LENGTH_SHORT).show();	
					if(fromPage==1)
						MainActivity.fm.popBackStack();
					else
						MainActivity.goHome();
				}else {
					showToast("Sorry, verification code is wrong. Please try again");
				}
			}
		}else if(processID==15){//Resend code
			if(data!=null){
				UserInfo userInfo=(UserInfo) data;
				if(userInfo.getUserID()>0){
					showToast("An activation code has been sent to email "+userInfo.getUserName());
					// Block further resends for two minutes
					mResendLockThread =  new Thread(){
					@Override
					public void run(){
							try {
								synchronized(this){
									appPref.saveSharedPref(RegisterActivateActivity.this, AppPreferences.Keys.RESEND_STATUS.getVal(), "false");
									wait(120000);				 					   
								}
							}
							catch(Exception ex){
								// An interrupt or other exception ends the wait early and falls
								// through to unlock.
								ex.printStackTrace();
							}					            		   
							// Runs once the wait returns or is cut short, making resends possible
							// again.
							appPref.saveSharedPref(RegisterActivateActivity.this, AppPreferences.Keys.RESEND_STATUS.getVal(), "true");					            		 
						}
					};
					// The static field lets a later initPage see a live thread and keep the lock
					// in place.
					mResendLockThread.start();
				}else{
					showToast("Sorry, Could not find account information");
				}
			}
			
		}else if(processID==13){
			if(data!=null){
				UserInfo userInfo=(UserInfo) data;
				if(userInfo.getUserID()>0){
					// dialogLogin is set before this branch runs, because it is only reached from
					// the login of the dialog opened by tvLogin.
					dialogLogin.dismiss();
					// A user status above zero means the account is already active; zero or less
					// keeps the user on this screen.
					if(userInfo.getUserStatus()>0){					
						Toast.makeText(this, "Thank you, your account has been successfully activated", Toast.LENGTH_SHORT).show();
						if(fromPage==1)
							MainActivity.fm.popBackStack();
						else
							MainActivity.goHome();
					}else{
						Toast.makeText(this, "Oops, you have not activated your account", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this, "Mismatch email and password. Please try again", Toast.LENGTH_SHORT).show();
				}				
			}
		}
	}
	@Override
	public void jsonError(String msg, int processID) {
		Utils.showErrorMessage(this,msg);
	}

	@Override
	public void popUpCallback(Object data, int processID, Object obj,
			int num, int index) {
		// Matches the 3 passed to DialogLogin, which has logged in already and hands the UserInfo.
		if(processID==3){//login
			if(data!=null){
				// The user info is saved before the process-13 branch runs, so the stored login is
				// in place when navigation happens.
				appPref.saveUserInfo(this, (UserInfo) data);
				jsonCallback(data, 13, 0);
			}
		}
		
	}
	
}
