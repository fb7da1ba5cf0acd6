/*
 * Supplies UserProfileViewActivity as the activity class the ActivityHostFragment base asks for
 * through getActivityClass.
 */
package com.drariza.fragments;

import android.app.Activity;

import com.drariza.learningEnglish.ActivityHostFragment;
import com.drariza.learningEnglish.UserProfileViewActivity;

public class UserProfileViewFragment extends ActivityHostFragment{

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return UserProfileViewActivity.class;
	}
	
}
