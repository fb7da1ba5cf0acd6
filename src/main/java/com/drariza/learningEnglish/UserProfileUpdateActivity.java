/*
 * Lets a user edit their name, contact, gender and date of birth, then posts the changes to the
 * updateProfile endpoint; it also shows an avatar grid and a thumbnail of a picked photo. onCreate
 * requests the avatar list with process ID 21 at once. When the intent carries a UserProfile,
 * initPage fills the form from it. onClick routes clicks by comparing the view with the bound
 * buttons. The date buttons open a DatePickerDialog that writes mDYear, mDMonth and mDDay back
 * through updateDisplayDate. The upload button starts an image picker handled in onActivityResult,
 * and submit validates and sends the form with ID 20. jsonCallback saves the new name on a
 * successful update or builds the avatar grid.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drariza.adapter.AvatarAdaptor;
import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.dialog.DialogOK;
import com.drariza.entities.DictList;
import com.drariza.entities.UserInfo;
import com.drariza.entities.UserProfile;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileUpdateActivity extends Activity implements JsonCallback {
	AppPreferences appPref = new AppPreferences();
	Button btnBack;
	Button btnSubmit;
	Button btnUpload;
	Button btnUploadImage;
	ToggleButton tbGender;
	TextView tvBreadcrumb;
	LinearLayout llMain;
	Button edDay,edMonth,edYear; 
	EditText edFullName,edContact;
	List<DictList> avatarList;
    UserProfile userProfile;
    GridView gridView;
    ImageView ivThumbUpload;
    AvatarAdaptor avatarAdaptor;
    /**
     * Request code that ties the image-picker result in onActivityResult back to the btnUpload
     * click.
     */
    private static final int SELECT_PHOTO = 1;
    
    
    private String mainAppDomain = "";
    /**
     * Birth date parts. mDMonth is 1-based: onDateSet stores monthOfYear + 1 and onClick passes
     * mDMonth - 1 to the picker.
     */
    int mDYear, mDMonth, mDDay; 
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_user_profile_update);
        // The avatar request is sent before the extras are read; its callback uses userProfile, so
        // it relies on the extra being present.
        new DownloadAsyncTask(UserProfileUpdateActivity.this, "api/v2/content/getAvatarList",21, UserProfileUpdateActivity.this,false, DownloadAsyncTask.HTTP_VERB.GET.getVal(), null, null);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
        	userProfile = bundle.getParcelable("UserProfile");
        	// The form is filled only when extras exist; otherwise the view fields stay
        	// unassigned.
        	initPage();
        }
        final ScrollView svMain =(ScrollView) findViewById(R.id.svMain);
        // Posting defers the scroll until the pending layout pass has measured the content, so the
        // form opens at its top.
        svMain.post(new Runnable() {
       
         @Override
         public void run() {
             svMain.fullScroll(ScrollView.FOCUS_UP);
        }
 });
	}
    
    private void initPage() {
    	mainAppDomain = appPref.getAppURL(UserProfileUpdateActivity.this,"");
        btnBack                 = (Button) findViewById(R.id.btnGoBack);
        edDay					= (Button) findViewById(R.id.edDay);
        edMonth					= (Button) findViewById(R.id.edMonth);
        edYear					= (Button) findViewById(R.id.edYear);
        btnUpload				= (Button) findViewById(R.id.btnUpload);
        btnUploadImage			= (Button) findViewById(R.id.btnUploadImage);
        ivThumbUpload			= (ImageView) findViewById(R.id.ivThumbUpload);
        btnSubmit				= (Button) findViewById(R.id.btnSubmit);
        tvBreadcrumb            = (TextView) findViewById(R.id.tvBreadcrumb);
        tbGender				= (ToggleButton) findViewById(R.id.tbGender);
        llMain					= (LinearLayout) findViewById(R.id.llMain);
        gridView            	= (GridView) findViewById(R.id.gridView);
           
        edContact				= (EditText) findViewById(R.id.edContact);
        
        edFullName				= (EditText) findViewById(R.id.edFullName);
        edFullName.setText(userProfile.getACC_Name());
        edContact.setText(userProfile.getACC_Contact());
        // Gender is stored as text: a case-insensitive "true" checks the toggle. On submit, the
        // toggle is sent as "1" or "0".
        if(userProfile.getACC_Gender().equalsIgnoreCase("true")){
        	tbGender.setChecked(true);
        }
        else {
        	tbGender.setChecked(false);
        }
        
        // The date string is read by fixed offsets: the day from characters 0-1, a three-letter
        // month name from 3-5 and the year from 7-10. For example, "05-Mar-2001" gives mDDay 5,
        // passes "Mar" to convertMonthToInt and gives mDYear 2001. A shorter string throws
        // StringIndexOutOfBoundsException.
        String userDOB = userProfile.getACC_DOB();
		mDYear = Integer.parseInt(userDOB.substring(7,11));
		mDMonth = Utils.convertMonthToInt(userDOB.substring(3,6));
		mDDay = Integer.parseInt(userDOB.substring(0,2));
        
		edDay.setText(String.valueOf(mDDay));
		// The month button first shows the text cut from the date string; after a pick,
		// updateDisplayDate shows convertMonthToString of the number instead.
		edMonth.setText(userDOB.substring(3,6));
		edYear.setText(String.valueOf(mDYear));
		
		tvBreadcrumb.setText("Update profile");
        
        Utils.getChangeFont(tvBreadcrumb, this, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(llMain, this, Utils.FontStyle.LIGHT.getVal());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) MainActivity.fm.popBackStack();
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

    /**
     * Held in a field so every date-button click reuses the same listener.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() 
            {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
                {
                    mDYear = year;
                    mDMonth = monthOfYear + 1;
                    mDDay = dayOfMonth;
                    updateDisplayDate();               
                    }
            };
     
            protected void updateDisplayDate() 
            {
				// Repaints only when all three parts are positive; otherwise the buttons keep
				// their previous text.
				if (mDDay > 0 && mDMonth > 0 && mDYear > 0) {
					edDay.setText(String.valueOf(mDDay));
					edMonth.setText(Utils.convertMonthToString(mDMonth));
					edYear.setText(String.valueOf(mDYear));
				}
            }
            
    /**
     * Views are matched by reference. The three date buttons share one branch, and the picker
     * opens on the current date parts.
     */
    public void onClick(View v){
        if(v == btnBack){
        	MainActivity.fm.popBackStack();
        }
        else if(v == edDay || v == edMonth || v == edYear){
			new DatePickerDialog(v.getContext(), mDateSetListener,mDYear, mDMonth -1, mDDay).show();
		}
        else if(v == btnUpload){
        	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        	photoPickerIntent.setType("image/*");
        	startActivityForResult(photoPickerIntent, SELECT_PHOTO);
        }
        else if(v == btnSubmit){
        	if(validateForm()){
        		// The user ID comes from shared preferences, not from userProfile. The stored
        		// value must parse as an integer, or parseInt throws NumberFormatException.
        		int userID = Integer.parseInt(appPref.getSharedPref(UserProfileUpdateActivity.this, AppPreferences.Keys.USER_REG_ID.getVal()));
        		if(userID > 0){
        			String gender;
        			if(tbGender.isChecked()) gender = "1";
        			else gender = "0";
        			
        			String day,month;
                	// Day and month are zero-padded to two digits, so 5 March 2001 is sent as
                	// 2001-03-05.
                	if(mDDay < 10) day = "0" + mDDay;
                	else day = String.valueOf(mDDay);
                	
                	if(mDMonth < 10) month = "0" + mDMonth;
                	else month = String.valueOf(mDMonth);
                	
        			List<String> paramsName  = new ArrayList<String>();
        			List<String> paramsValue = new ArrayList<String>();
        			paramsName.add("userID");
        			paramsValue.add(String.valueOf(userID));
        			paramsName.add("userName");
        			paramsValue.add(edFullName.getText().toString().trim());
        			paramsName.add("userDOB");
        			paramsValue.add(mDYear + "-" + month + "-" + day);
        			paramsName.add("userGender");
        			paramsValue.add(gender);
        			paramsName.add("userContact");
        			paramsValue.add(edContact.getText().toString().trim());
        			// Image and password fields are always sent empty from this form.
        			paramsName.add("userImage");
        			paramsValue.add("");
        			paramsName.add("userNewPwd");
        			paramsValue.add("");
        			paramsName.add("userOldPwd");
        			paramsValue.add("");
        			new DownloadAsyncTask(UserProfileUpdateActivity.this, "api/v2/user/updateProfile", 20, UserProfileUpdateActivity.this, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
        		}
        		else{
        			// A non-positive stored ID sends nothing and leaves the screen.
        			MainActivity.fm.popBackStack();
        		}
        	}
        }
        
    }
    
    protected void onActivityResult(int requestCode, int resultCode,
            Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch(requestCode)
        {
	        case SELECT_PHOTO: // Selected image from photo
	            // A cancelled pick leaves the thumbnail and upload button unchanged.
	            if (resultCode == RESULT_OK) {
	                Uri selectedImage = imageReturnedIntent.getData();
	                String[] filePathColumn = {MediaStore.Images.Media.DATA};
	                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                // A provider may answer with no cursor, no row or no file path column; the
	                // picked image is then not used.
	                String filePath = null;
	                if (cursor != null) {
	                	try {
	                		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                		if (cursor.moveToFirst() && columnIndex >= 0)
	                			filePath = cursor.getString(columnIndex);
	                	} finally {
	                		cursor.close();
	                	}
	                }
	                if (filePath == null) {
	                	showToast("Sorry, this image could not be opened");
	                	break;
	                }
	               
	                // The whole file is decoded, then passed to Utils.getResizedBitmap with 250
	                // and 250. Showing the thumbnail also reveals btnUploadImage.
	                Bitmap thumbnail = Utils.getResizedBitmap(BitmapFactory.decodeFile(filePath), 250, 250);
	                ivThumbUpload.setImageBitmap(thumbnail);
	                ivThumbUpload.setVisibility(View.VISIBLE);
	                btnUploadImage.setVisibility(View.VISIBLE);
	            }
        }
    
	}
    
    /**
     * Only the full name is checked: a name that is blank after trimming fails and shows a toast.
     */
    private Boolean validateForm(){
		Boolean isValid = true;
		if(edFullName.getText().toString().trim().equalsIgnoreCase("")){
			isValid = false;
			showToast("Please enter your full name");
		}
		return isValid;
	}
	
     private void showToast(String message){
    	 Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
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
	    	// Only asks the runtime for a garbage collection.
	    	System.gc();
	    }
	    
		@Override
		public void jsonCallback(Object data, int processID, int index) {
			// A positive userStatus marks success. The trimmed name from the form is then saved
			// under USER_REG_NAME in shared preferences before the confirmation dialog shows.
			if(processID == 20){
				if(data != null){
					UserInfo userInfo = (UserInfo)data;
					if(userInfo.getUserStatus() > 0){
						appPref.saveSharedPref(UserProfileUpdateActivity.this, AppPreferences.Keys.USER_REG_NAME.getVal(), edFullName.getText().toString().trim());
						DialogOK msgDialog = new DialogOK(UserProfileUpdateActivity.this, "Profile updated successfully", "My Profile");
						msgDialog.show();
					}
					else{
						Utils.showErrorUnexpected(UserProfileUpdateActivity.this);
					}
				}
			}
			else if(processID == 21){
				if(data != null){
					avatarList = (List<DictList>)data;
					Boolean isDefault = false;
					for (int i = 0; i < avatarList.size(); i++) {
						// Compares Org_Img with the file-name part of each ITEM_URL after its last
						// slash, so ".../avatars/cat.png" is compared as "cat.png". The first
						// match stops the loop.
						if(userProfile.getOrg_Img().equalsIgnoreCase(avatarList.get(i).getITEM_URL().substring(avatarList.get(i).getITEM_URL().lastIndexOf("/") + 1))){
							isDefault = true;
							break;
						}
					}
					// When no listed avatar matches, the user's own Acc_Img is appended with ID
					// "0", so it still appears in the grid.
					if(!isDefault){
						avatarList.add(new DictList("0",userProfile.getAcc_Img()));
					}
					// Acc_Img is passed to the adapter along with the list and the app domain used
					// for image addresses.
					avatarAdaptor = new AvatarAdaptor(UserProfileUpdateActivity.this, avatarList, userProfile.getAcc_Img(), mainAppDomain);
					gridView.setAdapter(avatarAdaptor);
				}
			}
		}
		
		@Override
		public void jsonError(String msg, int processID) {
			// All request failures, both the update and the avatar list, show their message
			// through Utils.showErrorMessage.
			Utils.showErrorMessage(this, msg);
		}
}
