/*
 * Loads a dictionary page for one word into a WebView and lets the user switch dictionaries.
 * initPage builds the first address from the APP_DICT_URL template and reads the cached dictionary
 * list; loadDict shows the progress bar, which the WebViewClient hides when a page finishes or
 * fails. The Dict button lists the cached entries in an AlertDialog, and the chosen entry's
 * location, with the encoded word appended, goes through loadDict too.
 */
package com.drariza.learningEnglish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drariza.adapter.DictAdaptor;
import com.drariza.constants.appMessages;
import com.drariza.entities.DictList;
import com.drariza.parser.ParserHelper;
import com.drariza.sqlite.Constants;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.List;

/**
 * Dictionary page of a word. The "url" extra holds the word; the page comes from the APP_DICT_URL
 * template, and the cached DICT list offers the other dictionaries.
 */
public class DictActivity extends Activity {
	AppPreferences appPref = new AppPreferences();
	private WebView mWebView;
	ProgressBar progressBar;
	TextView tvBreadcrumb;
	Button btnBack, btnDict;
	List<DictList> dictList;
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict);
		// Without the extra the word stays "", so the page loads for an empty search term.
		if (getIntent().getStringExtra("url") != null)
			keyword = getIntent().getStringExtra("url");
		initPage();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initPage() {
		tvBreadcrumb = (TextView) findViewById(R.id.tvBreadcrumb);
		tvBreadcrumb.setText(keyword);
		Utils.getChangeFont(tvBreadcrumb, this, Utils.FontStyle.LIGHT.getVal());
		btnBack = (Button) findViewById(R.id.btnGoBack);
		btnDict = (Button) findViewById(R.id.btnDict);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Wide viewport with overview mode lays out desktop-width pages and zooms them out to fit
		// the screen; zoom controls let the user enlarge them again.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// links stay in this WebView
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				Utils.showErrorMessage(DictActivity.this, appMessages.ERROR_NETWORK);
			}
		});

		// DictList cached by the settings parser under module DICT, key "0"
		String dictContent = new LocalDatabase(this).getContentByModuleName(this, Constants._SQL_MODULE_NAME[0], "0");
		dictList = new ParserHelper().getDictList(dictContent);
		// Hiding the button when the list is null or empty means the dialog in onClick is only
		// built when dictList has entries.
		if (dictList == null || dictList.size() == 0)
			btnDict.setVisibility(View.GONE);

		// {0} in the template is the word
		String dictURL = appPref.getSharedPref(this, AppPreferences.Keys.APP_DICT_URL.getVal());
		// For example, a template ".../search?q={0}" with the word "ice cream" becomes
		// ".../search?q=ice%20cream", since Uri.encode turns the space into %20.
		loadDict(dictURL.replace("{0}", Uri.encode(keyword)));
	}

	private void loadDict(String url) {
		progressBar.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}

	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnDict) {
			new AlertDialog.Builder(this).setTitle("Dictionary")
					.setAdapter(new DictAdaptor(this, dictList), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// each location ends in "keyword="
							loadDict(dictList.get(which).getITEM_URL() + Uri.encode(keyword));
						}
					}).show();
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before super so its page and scripts stop with the activity.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		System.gc();
	}
}
