/*
 * Registers a user account by one of three routes: the typed form, a Google account chosen on the
 * device, or a Facebook login. Each route posts its parameters to its own endpoint through
 * DownloadAsyncTask with a process ID: 11 for the form, 12 for the device account and 10 for
 * Facebook. The server's UserInfo reply returns through jsonCallback, which branches on that ID to
 * save the user, navigate and post a "refeshsocket" event on EventBus. Dialog answers come back
 * through popUpCallback: 3 for the chosen account and 6 for the invite question. The Facebook
 * route depends on onActivityResult forwarding to the CallbackManager created in initPage.
 */
package com.drariza.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.connection.PopupCallback;
import com.drariza.constants.Constants;
import com.drariza.dialog.DialogConfirm;
import com.drariza.dialog.DialogEmailAccount;
import com.drariza.entities.FacebookUserInfo;
import com.drariza.entities.UserInfo;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.parser.ParserHelper;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RegisterFragment extends Fragment implements JsonCallback, PopupCallback, View.OnClickListener {
	private Context context;
	private Button btnCancel,btnSubmit, btnFacebook, btnAndroid, btnGoBack ;
	private EditText edUserName, edEmail, edPassword;
	private DownloadAsyncTask downloadAsyncTask;
	private View thisView;
	private TextView tvBreadcrumb;
	AppPreferences appPref = new AppPreferences();
	/**
	 * Both callbacks are set to this fragment in initPage, so the anonymous Facebook callbacks and
	 * the dialogs can hand results back to it.
	 */
	PopupCallback popupCallback;
	String[] aAccountList;
	String sADR_Email; //Android account
	private AccessToken facebookAccessToken;
	private CallbackManager callbackManager;
	private ParserHelper parserHelper;
	/**
	 * Set from the Graph reply just before the Facebook request is sent, and read when that
	 * request's answer arrives to build the profile image URL; it stays empty until then.
	 */
	String facebookID = "";
	JsonCallback jsonCallback;
	
	public static RegisterFragment newInstance(){
		RegisterFragment f = new RegisterFragment();
        return f;
    }
	
	public RegisterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		// The inflated view is kept across view recreation so typed text survives. On later calls
		// it is detached from its old parent, if it still has one, before being returned, because
		// a view can have only one parent.
		if(thisView==null){
			thisView = inflater.inflate(R.layout.activity_register, null);
	        this.initPage();
		}else {
            //remove the view from it's current parent
            ViewGroup parent = (ViewGroup)thisView.getParent();
            if(parent!=null){
                parent.removeView(thisView);
            }
        }
		return thisView;
	}
	
	private void initPage(){
		// Created before any login can start, so onActivityResult always has a manager to forward
		// to; initPage runs only on the first inflate.
		callbackManager = CallbackManager.Factory.create();
		facebookAccessToken = null;
		
		LinearLayout llContent= (LinearLayout) thisView.findViewById(R.id.llContent);
		popupCallback = this;
		jsonCallback = this;
		
		// Only accounts of type "com.google" are collected. If the device has none, aAccountList
		// is empty and btnAndroid shows a toast instead of the chooser.
		AccountManager accountManager = AccountManager.get(context);
        Account account[] = accountManager.getAccountsByType("com.google");
        
        aAccountList = new String[account.length];
        for(int i=0; i<account.length; i++){        	
            aAccountList[i]= account[i].name;        	
        }		
        btnCancel = (Button) thisView.findViewById(R.id.btnCancel);
        btnSubmit = (Button) thisView.findViewById(R.id.btnSubmit);
        btnFacebook= (Button) thisView.findViewById(R.id.btnFacebook);
        btnAndroid= (Button) thisView.findViewById(R.id.btnAdnroid);
    	edUserName = (EditText) thisView.findViewById(R.id.edUserName);
    	edEmail = (EditText) thisView.findViewById(R.id.edEmail);
    	edPassword = (EditText) thisView.findViewById(R.id.edPassword);
    	btnGoBack = (Button) thisView.findViewById(R.id.btnGoBack);
    	tvBreadcrumb = (TextView) thisView.findViewById(R.id.tvBreadcrumb);
    	tvBreadcrumb.setText("Register account");
    	Utils.getChangeFont(tvBreadcrumb, context, Utils.FontStyle.LIGHT.getVal());
    	Utils.getChangeFont(llContent, context, Utils.FontStyle.LIGHT.getVal());
    	//Set event for clicked buttons
    	btnGoBack.setOnClickListener(this);
    	btnFacebook.setOnClickListener(this);
    	btnAndroid.setOnClickListener(this);
    	btnCancel.setOnClickListener(this);
    	btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==btnCancel)
			MainActivity.fm.popBackStack();
		else	if(v== btnGoBack)
			MainActivity.fm.popBackStack();
		else	if(v== btnSubmit){
			// Nothing is sent unless formValidation passes, and it has already shown a toast for
			// the first failing field.
			if(formValidation()){
				//List of parameters need to sent to API
				List<String> paramsName = new ArrayList<String>();
				List<String> paramsValue= new ArrayList<String>();
				paramsName.add("deviceID");
				// Every route sends the device ID from shared preferences as its first parameter.
				paramsValue.add(appPref.getSharedPref(context, AppPreferences.Keys.DEVICEID.getVal()));
				paramsName.add("emailAddress");
				paramsValue.add(edEmail.getText().toString().trim());
				paramsName.add("userName");
				paramsValue.add(edUserName.getText().toString().trim());
				paramsName.add("userPassword");
				paramsValue.add(edPassword.getText().toString().trim());
				// The 11 passed here is the processID jsonCallback matches for this route.
				// paramsValue pairs with paramsName by index, so both lists must be filled in the
				// same order.
				downloadAsyncTask = new DownloadAsyncTask(this.context, "api/v2/user/registerAccount", 11, this, true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
			}
		}else	if(v== btnFacebook){
			this.checkFacebookLoginStatus();		
		}else	if(v== btnAndroid){
			// The array is filled once in initPage, so accounts added later are not offered until
			// the view is built again.
			if(aAccountList.length>0){
				DialogEmailAccount dialogAccount = new DialogEmailAccount(context, aAccountList, 3, popupCallback);
				dialogAccount.show();		
			}else
				Toast.makeText(this.context, "Couldn't find any account on your device", Toast.LENGTH_LONG).show();	
		}
	}
	
	/**
	 * The e-mail is checked first and the password only when the e-mail passes, so at most one
	 * toast shows. Both values are trimmed, so a password of only spaces counts as empty, and the
	 * user name is not checked at all.
	 */
	private Boolean formValidation(){
		Boolean returnVal = true;
		if(!Utils.isValidEmail(edEmail.getText().toString().trim())){
			showToast("Email address not validated");
			returnVal = false;
		}else if(edPassword.getText().toString().trim().equalsIgnoreCase("")){
			showToast("Please enter password");
			returnVal = false;
		}
		return returnVal;
	}
	
	private void showToast(String message){
		Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();	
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
    public void onDestroy() {
		// Cancels any pending request before the fragment goes away and drops the reference.
		if(downloadAsyncTask!=null){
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
    public void onLowMemory(){
    	System.gc();
    }

	@Override
	public void jsonCallback(Object data, int processID, int index) {
		// Reply to the form route. In all three branches a null reply does nothing, and a user ID
		// of 0 or less is taken as a rejected registration.
		if(processID == 11){
			if(data!=null){
				UserInfo userInfo = (UserInfo) data;
				if(userInfo.getUserID()>0){
					// The typed e-mail is saved before the status is checked, so both branches
					// keep it.
					appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_EMAIL.getVal(), edEmail.getText().toString().trim());
					// Status 0 pushes RegisterActivateFragment onto the back stack so Back returns
					// here. Any other status saves the user, leaves this page and asks listeners
					// to refresh.
					if(userInfo.getUserStatus()==0){	//Not active, so active it .
						appPref.saveUserInfo(context, userInfo);
						if(MainActivity.fm!=null) {				
							//Show the account activation page
							android.support.v4.app.FragmentTransaction ft = MainActivity.fm.beginTransaction();
							Fragment fragment = new RegisterActivateFragment();					
							fragment.setRetainInstance(false);
							ft.replace(R.id.fragment_content, fragment, "RegisterActivateFragment");
							ft.addToBackStack("RegisterActivateFragment"); 
							ft.commit();
						}							
					} else {
						appPref.saveUserInfo(context, userInfo);
						MainActivity.fm.popBackStack();
						this.postEvent("refeshsocket");
					}	
				}else
					showToast("Sorry, a user with this email already exists");				

			}			
		} else if(processID== 10 ){
			// Reply to the Facebook route. The user is marked active (status 1) with no activation
			// step, and the image becomes the Graph picture URL for facebookID; an empty ID gives
			// an empty image.
			if(data!=null){
				UserInfo userInfo = (UserInfo) data;
				if(userInfo.getUserID()>0){	
					userInfo.setUserStatus(1);
					userInfo.setUserImage(facebookID.equals("")?"":"https://graph.facebook.com/"+facebookID+"/picture?type=large");
					appPref.saveUserInfo(context, userInfo);					
					// Dialog ID 6 sends the user's answer to popUpCallback. The refresh event is
					// posted at once, without waiting for that answer.
					DialogConfirm dialogConfirm = new DialogConfirm(context, "Howdy "+userInfo.getUserName(), "Do you want to invite your facebook friends to use English Podcast?", "No", "Yes", 6, popupCallback);
					dialogConfirm.show();
					this.postEvent("refeshsocket");
				}else{
					// Logging out clears the current token, so the next tap on btnFacebook starts
					// a fresh login; checkFacebookLoginStatus does nothing while a token exists.
					LoginManager.getInstance().logOut();
					showToast("Sorry, your facebook email address already existed on system");
				}
			}
		} else if(processID== 12 ){
			if(data!=null){
				// Reply to the device-account route. Like Facebook, it sets status 1 before
				// saving, then leaves this page and posts the refresh event.
				UserInfo userInfo = (UserInfo) data;
				if(userInfo.getUserID()>0){
					showToast("Welcome "+userInfo.getUserName());
					userInfo.setUserStatus(1);
					appPref.saveUserInfo(context, userInfo);
					MainActivity.fm.popBackStack();
					this.postEvent("refeshsocket");
				}else
					showToast("Sorry, a user with this email already exists");				
			}
		}
	}

	@Override
	public void jsonError(String msg, int processID) {
		// The same generic error is shown whatever the processID, so the user cannot tell which
		// route failed.
		Utils.showErrorUnexpected(context);
	}
	

	private void inviteFriends(){
		// Nothing happens when the invite dialog cannot be shown, and any exception while building
		// or showing it is only printed.
		if (AppInviteDialog.canShow()) {
			try {
				AppInviteContent content = new AppInviteContent.Builder()
				        .setApplinkUrl(Constants.facebookInviteLink)
				        .setPreviewImageUrl(Constants.facebookInviteImage)
				        .build();
				    AppInviteDialog.show(getActivity(), content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			   
			}
	}

	@Override
	public void popUpCallback(Object data, int processID, Object obj, int num, int index) {
		// For ID 3 the data is the account name picked in DialogEmailAccount. It is saved as the
		// registration e-mail before request 12 is sent.
		if(processID== 3 ){
			if(data!=null){
				List<String> paramsName = new ArrayList<String>();
				List<String> paramsValue= new ArrayList<String>();
				paramsName.add("deviceID");
				paramsValue.add(appPref.getSharedPref(context, AppPreferences.Keys.DEVICEID.getVal()));
				paramsName.add("emailAddress");
				paramsValue.add(data.toString().trim());
				appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_EMAIL.getVal(), data.toString().trim());
				downloadAsyncTask = new DownloadAsyncTask(context, "api/v2/user/registerAccountWithAndroid", 12, jsonCallback, true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);		
			}
		}else if(processID== 6 ){
			// The data is cast to Integer, so dialog 6 must answer with one. Both answers leave
			// this page; only 1 opens the invite dialog first.
			if((Integer)data==1){
				inviteFriends();
				MainActivity.fm.popBackStack();				
			}else{
				MainActivity.fm.popBackStack();
			}			
		}
	}
	
	//Login with facebook *************************************/	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook SDK delivers the login result here, and forwarding it lets the
		// FacebookCallback registered in checkFacebookLoginStatus receive it.
		callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
	private void checkFacebookLoginStatus(){
		// With a token already present the tap does nothing; only the null-token case starts a
		// login.
		facebookAccessToken = AccessToken.getCurrentAccessToken();  
        if(facebookAccessToken==null)
        {
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
			// The callback is registered after the login call, which is fine because the result
			// arrives later, through onActivityResult.
			LoginManager.getInstance().registerCallback(callbackManager,
			        new FacebookCallback<LoginResult>() {
			            @Override
			            public void onSuccess(LoginResult loginResult) {
			            	AccessToken accessToken = loginResult.getAccessToken();
			            	// The "me" request runs asynchronously with the fields set below, and
			            	// its reply drives registration. onCompleted only posts request 10
			            	// after the parse succeeds.
			            	GraphRequest request = GraphRequest.newMeRequest(
			            			accessToken,
			        		        new GraphRequest.GraphJSONObjectCallback() {	
										@Override
										public void onCompleted(JSONObject object, GraphResponse response) {
									    	// A failed request (null object) or a null parse result ends in
									    	// the error toast, and no request is sent.
									    	parserHelper = new ParserHelper();
									    	FacebookUserInfo facebookUserInfo = object == null ? null : parserHelper.getFacebookInfo(object.toString());
									    	if(facebookUserInfo!=null){			
										    	// Kept in the field so the processID 10 branch of
										    	// jsonCallback can build the image URL.
										    	facebookID = facebookUserInfo.getFacebookID().trim();
										    	appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_EMAIL.getVal(), facebookUserInfo.getFacebookEmail());
												//List of parameters need to sent to API
												List<String> paramsName = new ArrayList<String>();
												List<String> paramsValue= new ArrayList<String>();
												paramsName.add("deviceID");
												paramsValue.add(appPref.getSharedPref(context, AppPreferences.Keys.DEVICEID.getVal()));
												paramsName.add("emailAddress");
												paramsValue.add(facebookUserInfo.getFacebookEmail().trim());
												paramsName.add("userName");
												paramsValue.add(facebookUserInfo.getFirstName().trim());
												paramsName.add("userDOB");
												paramsValue.add(facebookUserInfo.getDateOfBirth().trim());
												paramsName.add("userImageURL");
												paramsValue.add(facebookUserInfo.getImageURL().trim());
												paramsName.add("facebookID");
												paramsValue.add(facebookUserInfo.getFacebookID().trim());
										    	downloadAsyncTask = new DownloadAsyncTask(context, "api/v2/user/registerAccountWithFacebook", 10, jsonCallback, true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);		
									    	}else{
									    		showToast("Sorry. An unexpected error has occurred, could not login with facebook");
									    	}
								        }	        
			                });			    
			            	Bundle parameters = new Bundle();
			            	parameters.putString("fields", "id,name,email,age_range");
			            	request.setParameters(parameters);
			            	request.executeAsync();
			            }
			            
			            // A cancelled login is ignored silently, with no toast.
			            @Override
			            public void onCancel() {			            	
			            }
			            
			            @Override
			            public void onError(FacebookException exception) {				            	
			            	showToast("Sorry. An unexpected error has occurred. "+exception.toString());
			            }
			        });     
        }          
    }   
    
    private void postEvent(String type){
    	// Posts the plain string on the default bus, so any subscriber for String events receives
    	// "refeshsocket".
    	EventBus.getDefault().post(type);
    }
}
