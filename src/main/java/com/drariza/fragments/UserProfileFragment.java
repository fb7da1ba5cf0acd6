/*
 * Supplies UserProfileActivity as the activity class the ActivityHostFragment base asks for
 * through getActivityClass.
 */
package com.drariza.fragments;

import android.app.Activity;

import com.drariza.learningEnglish.ActivityHostFragment;
import com.drariza.learningEnglish.UserProfileActivity;

public class UserProfileFragment extends ActivityHostFragment{

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return UserProfileActivity.class;
	}
	
}
