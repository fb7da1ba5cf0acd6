/*
 * Supplies TopicListActivity as the activity class that its ActivityHostFragment base asks for
 * through getActivityClass.
 */
package com.drariza.fragments;

import android.app.Activity;

import com.drariza.learningEnglish.ActivityHostFragment;
import com.drariza.learningEnglish.TopicListActivity;

public class TopicListFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return TopicListActivity.class;
	}

}
