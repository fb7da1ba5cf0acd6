/*
 * Stores and reads app configuration and the signed-in user's details in one private
 * SharedPreferences file named by APP_SHARED_PREFS. The Keys enum maps each setting to the key
 * string actually written, which can differ from the constant's name, and every method opens the
 * file again from the given Context. The batch savers put all values into one editor and commit
 * once, so a group of keys is written together. Reads fall back to an empty string or a
 * caller-given default when a key is missing.
 */
package com.drariza.untils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drariza.entities.UserInfo;

public class AppPreferences {
	
	private static final String APP_SHARED_PREFS = "CTS_EP_USER_Prefs";  //  Name of the file -.xml
	
	/**
	 * Each constant carries its stored key; DEVICEID, for instance, is written under
	 * cts_ep_user_token. Renaming a constant keeps saved data readable, but changing its string
	 * leaves old values under the old key, where nothing reads them.
	 */
	public enum Keys{
		
		DEVICEID ("cts_ep_user_token"),
		APP_URL ("APP_URL"),
		APP_GURL ("APP_GURL"),
		APP_VERSION ("APP_VERSION"),
		APP_DWN ("APP_DWN"),
		APP_RAD_ADV ("APP_RAD_ADV"),
		APP_DICT_URL ("APP_DICT_URL"),
		APP_RAD_SMG ("APP_RAD_SMG"),
		APP_ADS_ID ("APP_ADS_ID"),
		APP_FIRST_LAUNCH ("APP_FIRST_LAUNCH"),
		
		USER_REG_ID ("cts_ep_user_id"),
		USER_REG_ID_ENCRYPT ("cts_ep_user_id_enc"),
		USER_REG_NAME ("cts_ep_user_name"),
		USER_REG_EMAIL ("cts_ep_user_email"),
		USER_REG_IMAGE ("cts_ep_user_image"),
		USER_REG_STATUS ("cts_ep_user_isactivate"),
		
		RESEND_STATUS ("cts_ep_user_resend"),
		TOPIC_FONT_SIZE ("cts_ep_font_size"),
		APP_SCORE_URL ("APP_SCORE_URL"),
		APP_SOUND_CHAT ("APP_SOUND_CHAT"),
		APP_SHOW_REMIDER	("APP_SHOW_REMIDER");
		
		
		private String sVal;
		
		Keys(String value){
			sVal = value;
		}
		
		public String getVal(){
			return this.sVal;
		}
	};	
	
	public void saveSharedPref(Context mContext, String sKey, String sValue)
	{		
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		
		// commit writes synchronously on the calling thread, and its success flag is ignored here.
		prefsEditor.putString(sKey, sValue);
		prefsEditor.commit();  // commit the cache changes into shared preferences - .xml file
	}
	
	public void saveSharedPrefs(Context mContext, String[] aKey, String[] aValue)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		
		// aKey and aValue are parallel arrays. If aValue is shorter, the loop throws
		// ArrayIndexOutOfBoundsException before commit and nothing is saved. Extra values are
		// ignored, and a null element throws when toString is called on it.
		for(int i=0;i<aKey.length;i++){
			prefsEditor.putString(aKey[i].toString(), aValue[i].toString());
		}
		prefsEditor.commit();  // commit the cache/shared preferences in one shot
	}
	
	public void saveSharedPrefs(Context mContext, String[] aKey, Integer[] aValue)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		
		for(int i=0;i<aKey.length;i++){
			// Unboxing a null Integer throws NullPointerException here, so nothing from the batch
			// is committed.
			prefsEditor.putInt(aKey[i].toString(), aValue[i]);
		}
		prefsEditor.commit();  // commit the cache/shared preferences in one shot
	}
	
	public void saveSharedPrefs(Context mContext, String[] aKey, Boolean[] aValue)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		
		for(int i=0;i<aKey.length;i++){
			prefsEditor.putBoolean(aKey[i].toString(), aValue[i]);
		}
		prefsEditor.commit();  // commit the cache/shared preferences in one shot
	}
	
	public String getSharedPref(Context mContext, String sKey)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		// Returns an empty string when the key is absent; a key written by the Integer or Boolean
		// savers makes getString throw ClassCastException.
		return myPrefs.getString(sKey, "");
	}
	
	public int getIntSharedPref(Context mContext, String sKey, int iDefault)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		return myPrefs.getInt(sKey, iDefault);
	}
	
	public void saveAppConfig(Context mContext, String APP_URL, String APP_GURL, String APP_VERSION, String APP_DWN, String APP_RAD_ADV, String APP_DICT_URL,String APP_RAD_SMG,String APP_ADS_ID,String APP_SCORE_URL){
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(Keys.APP_URL.getVal(), APP_URL);
		prefsEditor.putString(Keys.APP_GURL.getVal(), APP_GURL);
		prefsEditor.putString(Keys.APP_VERSION.getVal(), APP_VERSION);
		prefsEditor.putString(Keys.APP_DWN.getVal(), APP_DWN);
		prefsEditor.putString(Keys.APP_RAD_ADV.getVal(), APP_RAD_ADV);
		prefsEditor.putString(Keys.APP_DICT_URL.getVal(), APP_DICT_URL);
		prefsEditor.putString(Keys.APP_RAD_SMG.getVal(), APP_RAD_SMG);
		prefsEditor.putString(Keys.APP_ADS_ID.getVal(), APP_ADS_ID);
		prefsEditor.putString(Keys.APP_SCORE_URL.getVal(), APP_SCORE_URL);
		prefsEditor.commit();  // commit the cache/shared preferences in one shot
	}
	
	public void saveUserInfo(Context mContext,UserInfo userInfo){
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// Ids and status are stored as strings via String.valueOf, so readers use getSharedPref
		// rather than getIntSharedPref; the email key is not written here.
		prefsEditor.putString(Keys.USER_REG_ID.getVal(), String.valueOf(userInfo.getUserID()));
		prefsEditor.putString(Keys.USER_REG_NAME.getVal(), userInfo.getUserName());
		prefsEditor.putString(Keys.USER_REG_IMAGE.getVal(), userInfo.getUserImage());
		prefsEditor.putString(Keys.USER_REG_STATUS.getVal(), String.valueOf(userInfo.getUserStatus()));
		prefsEditor.putString(Keys.USER_REG_ID_ENCRYPT.getVal(), String.valueOf(userInfo.getUserEncryptionID()));
		prefsEditor.commit();  // commit the cache/shared preferences in one shot
	}
	
	public String getAppURL(Context mContext,String sourceURL){
		// Prefixes the saved base URL: a stored base of base/ and a sourceURL of list give
		// base/list, and with no base saved the result is sourceURL alone.
		return getSharedPref(mContext, Keys.APP_URL.getVal()) + sourceURL;
	}
	
	public String getRandomMessage(Context mContext){
		return getSharedPref(mContext, Keys.APP_RAD_SMG.getVal());
	}
	
	public void saveAppURL(Context mContext,String APP_URL){
		SharedPreferences myPrefs = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(Keys.APP_URL.getVal(), APP_URL);
		prefsEditor.commit();  // commit the cache/shared preferences in one shot
	}
	
	
}
