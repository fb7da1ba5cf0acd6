/*
 * Supplies TopicDetailActivity as the activity class that the ActivityHostFragment base hosts for
 * this fragment.
 */
package com.drariza.fragments;

import android.app.Activity;

import com.drariza.learningEnglish.ActivityHostFragment;
import com.drariza.learningEnglish.TopicDetailActivity;

public class TopicDetailFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return TopicDetailActivity.class;
    }
}
