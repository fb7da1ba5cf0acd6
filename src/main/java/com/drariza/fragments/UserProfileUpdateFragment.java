/*
 * Lets the user edit their profile (name, contact, gender, date of birth) and change their avatar.
 * onCreateView inflates the layout once, requests the avatar list and, when arguments are present,
 * fills the form from the UserProfile parcelable they carry. Clicks open a date picker, pick a
 * photo from the gallery, upload the picked photo or submit the form. Each request carries a
 * processID (20 profile, 21 avatar list, 22 avatar upload), and jsonCallback switches on that ID.
 * The birth date lives in mDDay, mDMonth and mDYear with a 1-based month, and the picked photo
 * lives in filePath until encodeImage turns it into base64Image.
 */
package com.drariza.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Base64;
import com.drariza.untils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UserProfileUpdateFragment extends Fragment implements JsonCallback,android.view.View.OnClickListener
	{
	    private View thisView;
		private Context context;
		AppPreferences appPref=new AppPreferences();
		EditText edFullName;
		EditText edContact;
		Button btnSubmit;
		Button btnUpload;
		Button btnUploadImage;
		Button btnBack;
	    TextView tvBreadcrumb;
	    ImageView ivThumbUpload;
	    ToggleButton tbGender;
	    GridView gridView;
		Button edDay;
		Button edMonth;
	    Button edYear;
	    LinearLayout llMain;
	    private String mainAppDomain = ""; 
	    AvatarAdaptor avatarAdaptor;
	    /**
	     * Set from the arguments; initPage and the avatar list reply both read it.
	     */
	    UserProfile userProfile;
	  //DISPLAY DATE
	    int mDDay;
	    int mDMonth;
	    int mDYear;
	  //USING FOR IMAGE
	    String filePath;
	    /**
	     * Request code matched in onActivityResult.
	     */
	    private static final int SELECT_PHOTO=1;   
	  //LIST  
	    List<DictList> avatarList;
	    /**
	     * Static, so one value is shared by every instance of this fragment; encodeImage
	     * overwrites it before each upload.
	     */
	    static String base64Image;
	    @Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {		
	        context=getActivity();
	        if (thisView == null){
	        	thisView =inflater.inflate(R.layout.activity_user_profile_update, null);
	        	// Starts the avatar list request; its reply (processID 21) reads userProfile,
	        	// which is set just below from the arguments.
	        	new DownloadAsyncTask(context,"api/v2/content/getAvatarList",21,this,false,DownloadAsyncTask.HTTP_VERB.GET.getVal(),null,null);
	        	Bundle bundle=getArguments();
	        	if (bundle!=null){
	        		userProfile= bundle.getParcelable("UserProfile");	
	        		initPage();
	        	}
	        	final ScrollView svMain= (ScrollView) thisView.findViewById(R.id.svMain);
	            // Posted so the scroll runs after layout, when the content height is known,
	            // keeping the form at the top.
	            svMain.post(new Runnable() {
	                    public void run() {
	                        svMain.fullScroll(ScrollView.FOCUS_UP);
	                    }
	            });
	        }else
	        {
	        	ViewGroup parent = (ViewGroup) thisView.getParent();
	        	if (parent != null) {
	        		parent.removeView(thisView);
	        	}
	        }
	        return thisView;
		}
		private void initPage(){
			 mainAppDomain=appPref.getAppURL(context, "");
			 btnBack=(Button) thisView.findViewById(R.id.btnGoBack);
			 edDay=(Button) thisView.findViewById(R.id.edDay);
			 edMonth=(Button) thisView.findViewById(R.id.edMonth);
			 edYear=(Button) thisView.findViewById(R.id.edYear);
			 btnUpload=(Button) thisView.findViewById(R.id.btnUpload);
			 btnUploadImage=(Button) thisView.findViewById(R.id.btnUploadImage);
			 ivThumbUpload=(ImageView) thisView.findViewById(R.id.ivThumbUpload);
			 btnSubmit=(Button) thisView.findViewById(R.id.btnSubmit);
			 tvBreadcrumb=(TextView) thisView.findViewById(R.id.tvBreadcrumb);
			 tbGender=(ToggleButton) thisView.findViewById(R.id.tbGender);
			 llMain=(LinearLayout) thisView.findViewById(R.id.llMain);
			 //IMAGE
			 gridView= (GridView) thisView.findViewById(R.id.gridView);
			 edContact= (EditText) thisView.findViewById(R.id.edContact);
			 edFullName = (EditText) thisView.findViewById(R.id.edFullName);
			 edFullName.setText(userProfile.getACC_Name());
			 edContact.setText(userProfile.getACC_Contact());
			 // Gender comes as the string "true" for the checked state; any other value unchecks
			 // the toggle.
			 if (userProfile.getACC_Gender().equalsIgnoreCase("true")){
				 tbGender.setChecked(true);
			 }else
			 {
				 tbGender.setChecked(false);
			 }
			 // The DOB is read by fixed positions: day at 0-1, month letters at 3-5, year at 7-10,
			 // e.g. "05-Mar-1990" gives 5, "Mar" and 1990; a string shorter than 11 characters
			 // throws StringIndexOutOfBoundsException.
			 String userDOB=userProfile.getACC_DOB();
		     mDYear=Integer.parseInt(userDOB.substring(7, 11));
			 mDMonth =Utils.convertMonthToInt(userDOB.substring(3, 6));
			 mDDay=Integer.parseInt(userDOB.substring(0, 2));
			 edDay.setText(String.valueOf(mDDay));
		     edMonth.setText(userDOB.substring(3, 6));
		     edYear.setText(String.valueOf(mDYear));
		     tvBreadcrumb.setText("Update profile");
		     Utils.getChangeFont(tvBreadcrumb, context, Utils.FontStyle.LIGHT.getVal());
		     Utils.getChangeFont(llMain, context, Utils.FontStyle.LIGHT.getVal());
			 edDay.setOnClickListener(this);
			 edMonth.setOnClickListener(this);
			 edYear.setOnClickListener(this);
			 btnSubmit.setOnClickListener(this);
			 btnUpload.setOnClickListener(this);
			 btnUploadImage.setOnClickListener(this);
			 btnBack.setOnClickListener(this);
		}
		protected void updateDisplayDate() {
			// Check for valid date
			final boolean valid =
					(0 < mDDay ) && (0 < mDMonth ) && (0 < mDYear);
	 
			// Only checks that each part is positive; the picker supplies the actual dates.
			if (valid) {
				// Display the date in the button
				edDay.setText(String.valueOf(mDDay));
				edMonth.setText(Utils.convertMonthToString(mDMonth));
				edYear.setText(String.valueOf(mDYear));
			}
		}
		@Override
		public void onClick(View v) {
			// Views are matched by reference against the fields set in initPage.
			if (v==btnBack)
			{
				// MainActivity.fm is a static fragment manager; popping removes this screen's back
				// stack entry.
				MainActivity.fm.popBackStack();
			}else
			if (v==edDay || v==edMonth||v==edYear)
			{
				// The month is passed 0-based as DatePickerDialog expects; mDateSetListener stores
				// the chosen date.
				new DatePickerDialog(v.getContext(), mDateSetListener, mDYear, mDMonth-1, mDDay).show();
			}else
				if (v==btnUpload)
				{
					 Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					 photoPickerIntent.setType("image/*");
					 // The chosen image arrives in onActivityResult under SELECT_PHOTO.
					 startActivityForResult(photoPickerIntent, SELECT_PHOTO);  
				}else
					if (v==btnUploadImage)
					{
						
						//IMAGE
						int userID = Integer.parseInt(appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_ID.getVal()));
						// The stored registration ID must be an integer string or parseInt throws;
						// only a positive ID sends the upload, and otherwise the click does
						// nothing.
						if (userID>0){
							// Fills base64Image from filePath before the request reads it, so a photo
							// must have been picked first.
							encodeImage();
							List<String> paramsName = new ArrayList<String>();  
						    List<String> paramsValue = new ArrayList<String>();
						    paramsName.add("userID");  
							paramsValue.add(String.valueOf(userID));
						    // The whole Base64 PNG travels as one POST value; the reply comes back
						    // with processID 22.
						    paramsName.add("bytes");  
							paramsValue.add(base64Image);
							new DownloadAsyncTask(context,"api/v2/user/updateAvatar",22,this,false,DownloadAsyncTask.HTTP_VERB.POST.getVal(),paramsName,paramsValue);
						}
					}else
						if (v==btnSubmit)
						{
							// An invalid form stops here after validateForm shows its toast.
							if (validateForm()){
							int userID = Integer.parseInt(appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_ID.getVal()));
							if (userID>0){
							String gender;
							// A checked toggle is sent as "1" and an unchecked one as "0", unlike
							// the "true" string read in initPage.
							if (tbGender.isChecked()){
								gender="1";
							}else
							{
								gender="0";
							}
							  // Day and month are zero-padded into year-month-day order, e.g. day
							  // 5, month 3, year 1990 gives "1990-03-05".
							  String day = (mDDay <10)?"0"+mDDay:String.valueOf(mDDay);
						      String month = (mDMonth < 10)?"0"+mDMonth:String.valueOf(mDMonth);
							   List<String> paramsName = new ArrayList<String>();  
								 List<String>paramsValue = new ArrayList<String>();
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
									// The image and password fields are sent empty with this
									// request.
									paramsName.add("userImage");  
									paramsValue.add("");
									paramsName.add("userNewPwd");  
									paramsValue.add("");
									paramsName.add("userOldPwd");  
									paramsValue.add("");
								new DownloadAsyncTask(context,"api/v2/user/updateProfile",20,this,false,DownloadAsyncTask.HTTP_VERB.POST.getVal(),paramsName,paramsValue);				
							}else
							{
								// With no positive user ID, the screen closes without sending
								// anything.
								MainActivity.fm.popBackStack();
							}
							}
						}
					
		}
		/**
		 * Decodes filePath again, re-encodes it as PNG at quality 100 and Base64-encodes the
		 * buffer into base64Image. The buffer holds the whole PNG and is filled in reads of at most
		 * 1,048,576 bytes, each after the last; a 300,000-byte PNG is read in one.
		 */
		private void encodeImage() {
		    int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			int maxBufferSize = 1 * 1024 * 1024;
			ByteArrayInputStream fileInputStream;
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		     Bitmap bmp = Utils.decodeFile(filePath);
		     bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		     fileInputStream = new ByteArrayInputStream( baos.toByteArray() ); 
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				// The buffer takes the full length, and each read lands at the offset already
				// filled, that is, the total minus what remains; e.g. 2,500,000 bytes arrive as
				// 1,048,576 at 0, 1,048,576 at 1,048,576 and 402,848 at 2,097,152, after which
				// read returns -1 and the loop ends.
				buffer = new byte[bytesAvailable];
				  bytesRead = fileInputStream .read(buffer, 0, bufferSize);
				  while (bytesRead > 0) {
						bufferSize = Math.min(fileInputStream.available(), maxBufferSize);	
						bytesRead = fileInputStream.read(buffer, bytesAvailable - fileInputStream.available(), bufferSize);			
				}  base64Image = Base64.encode(buffer);
			
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
			   super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			   switch(requestCode) { 
			    case SELECT_PHOTO:
			        // Only a successful pick is handled; a cancelled pick leaves the preview and
			        // filePath as they were.
			        if(resultCode == Activity.RESULT_OK){  
			        	Uri selectedImage = imageReturnedIntent.getData();
			        	// Maps the picked URI to a file path through the MediaStore DATA column;
			        	// encodeImage later uses that path.
			        	String[] filePathColumn = { MediaStore.Images.Media.DATA };
			        	Cursor cursor = context.getContentResolver().query( selectedImage, filePathColumn, null, null, null );
			        	// A provider may answer with no cursor, no row or no file path column;
			        	// the picked image is then not used.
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
			        	// The photo is decoded in full and then scaled by Utils.getResizedBitmap
			        	// to 250 by 250 for the preview; the avatar grid stays hidden and the
			        	// upload button stays shown until an upload reply arrives.
			        	Bitmap thumbnail = BitmapFactory.decodeFile(filePath);
			        	thumbnail=Utils.getResizedBitmap(thumbnail, 250, 250);
			        	ivThumbUpload.setImageBitmap(thumbnail);
			        	gridView.setVisibility(View.GONE);
			        	ivThumbUpload.setVisibility(View.VISIBLE);
			        	btnUploadImage.setVisibility(View.VISIBLE);
			        	// Stored only after a path was found, so a failed pick keeps the previous
			        	// path.
			        	this.filePath=filePath;
			        	 final ScrollView svMain= (ScrollView) thisView.findViewById(R.id.svMain);
				            // Scrolls to the bottom once layout has taken in the newly shown
				            // views.
				            svMain.post(new Runnable() {
				                    public void run() {
				                        svMain.fullScroll(ScrollView.FOCUS_DOWN);
				                    }
				            });
			        }
			    }
			  }
		 private DatePickerDialog.OnDateSetListener mDateSetListener =
				 new DatePickerDialog.OnDateSetListener() {
				
				     @Override
				     public void onDateSet(DatePicker view, int year, 
				                          int monthOfYear, int dayOfMonth) {
				         mDYear = year;
				         // Converts back to the 1-based month kept in mDMonth.
				         mDMonth = monthOfYear+1;
				         mDDay = dayOfMonth;
				         updateDisplayDate();
				     }
				 };	     
				 /**
				  * Only the full name is required; contact and date are not checked.
				  */
				 private Boolean validateForm() {
						Boolean isValid=true;
						if (edFullName.getText().toString().trim().equalsIgnoreCase("")){
							isValid=false;
							showToast("Please enter your full name");
						}
						return isValid;
					}
					private void showToast(String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
		 @Override
		 public void onStart() {
		        super.onStart();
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
			// Profile reply: a status above 0 means success, and the trimmed name is then saved as
			// the stored user name; null data does nothing.
			if (processID==20){
				if (data!=null){
					UserInfo userInfo=(UserInfo) data;
					if (userInfo.getUserStatus()>0){
						appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_NAME.getVal(), edFullName.getText().toString().trim());
						DialogOK msgDialog = new DialogOK(context,"Profile updated successfully","My Profile");
						msgDialog.show();
					}else
					{
						Utils.showErrorUnexpected(context);
					}
				}
			}else
				if(processID==21){
					if (data!=null){
						Boolean isDefault=false;
						// Unchecked cast: data for processID 21 is taken to be the avatar list.
						avatarList=(List<DictList>) data;
						for (int i=0;i<avatarList.size();i++){
							// Compares getOrg_Img case-insensitively with the last path segment of
							// each avatar URL, e.g. "img/a1.png" yields "a1.png"; with no match,
							// the value of getAcc_Img is appended as an entry named "0".
							if (userProfile.getOrg_Img().equalsIgnoreCase(avatarList.get(i).getITEM_URL().substring(avatarList.get(i).getITEM_URL().lastIndexOf("/")+1))){
								isDefault=true;
								break;
							}
						}
						if (!isDefault){
							avatarList.add(new DictList("0",userProfile.getAcc_Img()));
						}
						avatarAdaptor=new AvatarAdaptor(context, avatarList,userProfile.getAcc_Img(),mainAppDomain); 
						gridView.setAdapter(avatarAdaptor);
					}
				}else
					if(processID==22)
					{
						// Upload reply; it reads avatarList, so the list reply (21) must have
						// filled it first.
						if (data!=null){
							UserInfo userInfo=(UserInfo) data;
							if (userInfo.getUserStatus()>0){
								// The user's own entry ("0", last in the list and added here when the
								// old image was a default avatar) takes the new image, whose URL comes
								// back in userName.
								if (!avatarList.get(avatarList.size()-1).getITEM_NAME().equalsIgnoreCase("0"))
									avatarList.add(new DictList("0",""));
								avatarList.get(avatarList.size()-1).setITEM_NAME("0");
								avatarList.get(avatarList.size()-1).setITEM_URL(userInfo.getUserName());
								avatarAdaptor=new AvatarAdaptor(context, avatarList,userInfo.getUserName(),mainAppDomain); 
								gridView.setAdapter(avatarAdaptor);
								DialogOK msgDialog = new DialogOK(context,"Profile image updated successfully","My Profile");
								msgDialog.show();
							}else
							{
							Utils.showErrorUnexpected(context);
							}
							// After any non-null reply the grid comes back and the preview and
							// upload button are hidden again, whether or not the upload succeeded.
							gridView.setVisibility(View.VISIBLE);
				        	ivThumbUpload.setVisibility(View.GONE);
				        	btnUploadImage.setVisibility(View.GONE);
						}
					}
			
		}
		@Override
		public void jsonError(String msg,int processID) {
			// Errors from all three requests go to Utils.showErrorMessage, whatever the processID.
			Utils.showErrorMessage(context, msg);	
		}
}
