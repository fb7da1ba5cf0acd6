/*
 * Reads the signed-in user's state from AppPreferences and clears it on sign-out.
 */
package com.drariza.learningEnglish;

import android.content.Context;

import com.drariza.entities.UserInfo;
import com.drariza.untils.AppPreferences;

public class User_BL {

	AppPreferences appPref = new AppPreferences();

	/**
	 * Returns -1 when no user ID is stored (empty or "0"), and -2 when an ID exists but the status
	 * is empty or "0". Otherwise it returns the ID itself, e.g. "42" gives 42.
	 */
	public int checkUser(Context mContext) {
		int returnVal = 0;

		String userID = appPref.getSharedPref(mContext,
				AppPreferences.Keys.USER_REG_ID.getVal());
		if (userID.equalsIgnoreCase("") || userID.equalsIgnoreCase("0")) {
			returnVal = -1;
		} else {
			String userStatus = appPref.getSharedPref(mContext,
					AppPreferences.Keys.USER_REG_STATUS.getVal());
			if (userStatus.equalsIgnoreCase("") || userStatus.equalsIgnoreCase("0")) {
				returnVal = -2;
			}else{
				returnVal = Integer.parseInt(userID);
			}
		}

		return returnVal;
	}

	public void signOut(Context mContext) {

		UserInfo userInfo = new UserInfo(0, "", 0, "", "");
		appPref.saveUserInfo(mContext, userInfo);

		appPref.saveSharedPref(mContext,AppPreferences.Keys.USER_REG_EMAIL.getVal(), "");
	}

}
