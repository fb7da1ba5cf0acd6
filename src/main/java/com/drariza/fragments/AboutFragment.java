/*
 * Builds the about screen once and reuses it. The first onCreateView inflates the layout, appends
 * the installed package's version name to the version label and applies the light font to the
 * content area. Later calls only detach the cached view from its old parent before returning it.
 */
package com.drariza.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;

public class AboutFragment extends Fragment {

	private Context context;
	private View thisView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();

		if (thisView == null) {
			thisView = inflater.inflate(R.layout.activity_about, null);

			// show version name
			TextView tvVersion = (TextView) thisView
					.findViewById(R.id.tvVersion);
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						context.getPackageName(), 0);
				String version = info.versionName;
				// Appends to the label's existing layout text, so a label reading Version ends up
				// as Version followed by the version name in parentheses.
				tvVersion.setText(tvVersion.getText() + " (" + version + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// end show version name

			Utils.getChangeFont(thisView.findViewById(R.id.llContent), context,
					Utils.FontStyle.LIGHT.getVal());
		} else {
			ViewGroup parent = (ViewGroup) thisView.getParent();
			if (parent != null) {
				parent.removeView(thisView);
			}
		}

		return thisView;
	}

}
