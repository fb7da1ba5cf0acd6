package com.drariza.learningEnglish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * A fragment which hosts an Activity.
 * <p/>
 * <p>Only for use in a context in which the fragment gets access to the
 * embedded LocalActivityManager.
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

	/** The tag used to identify the (singular) activity. */
	private static final String ACTIVITY_TAG = "hosted";

	/**
	 * Starts the hosted activity under a fixed tag and returns its decor view as the fragment's
	 * view. Returns null if the manager gives no window.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		Intent intent = new Intent(getActivity(), getActivityClass());

		Bundle args = getArguments();
		if (args != null) {
			// Fragment arguments become the hosted activity's intent extras.
			intent.putExtras(args);
		}

		Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
		if (w != null) {
			rootView = w.getDecorView();
		}

		if (rootView != null) {
			ViewParent p = rootView.getParent();
			if (p != null) {
				// detach from the previous parent before handing the view out
				ViewGroup pGroup = (ViewGroup) p;
				pGroup.removeView(rootView);
			}
			// Force the view visible and let descendants take focus first, so input widgets inside
			// the hosted activity can receive touch focus.
			rootView.setVisibility(View.VISIBLE);
			rootView.setFocusableInTouchMode(true);

			if (rootView instanceof ViewGroup)
			{
				((ViewGroup) rootView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			}
		}
		return rootView;
	}

	/**
	 * @return The hosted activity instance (for getting further information about it)
	 */
	public Activity getHostedActivity() {
		// Null when no activity has been started under the tag yet.
		return getLocalActivityManager().getActivity(ACTIVITY_TAG);
	}

	/**
	 * @return The class of the activity which should be started in the fragment.
	 */
	protected abstract Class<? extends Activity> getActivityClass();
}
