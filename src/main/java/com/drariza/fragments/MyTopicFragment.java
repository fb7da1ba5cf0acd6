/*
 * Names MyTopicActivity as the activity class returned to the inherited ActivityHostFragment code
 * from getActivityClass.
 */
package com.drariza.fragments;

import android.app.Activity;

import com.drariza.learningEnglish.ActivityHostFragment;
import com.drariza.learningEnglish.MyTopicActivity;

public class MyTopicFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return MyTopicActivity.class;
	}

}
