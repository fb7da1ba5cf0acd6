/*
 * Shows a score ranking page in a WebView, whose address is the stored score URL with the user's
 * encrypted ID filled in. initPage takes one of three paths. A registered user with a cached ID
 * loads the page at once. One without a cached ID first asks the server (process 31), and
 * jsonCallback caches the answer, then loads. Anyone else loads with an empty ID. The WebView's
 * client hides the progress bar when a page finishes, and on a load error it pops
 * MainActivity.fm's back stack, as the back key and back button also do.
 */
package com.drariza.learningEnglish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.constants.appMessages;
import com.drariza.entities.UserInfo;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends Activity implements JsonCallback{
	private FrameLayout mWebContainer;
    private WebView mWebView;
    ProgressBar progressBar;
    AppPreferences appPref=new AppPreferences();
    User_BL userBL=new User_BL();
    String userEncryptID;
    private DownloadAsyncTask downloadAsyncTask;
    TextView tvBreadcrumb;
    Button btnBack;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initPage();
    }
	
	private void initPage(){
		tvBreadcrumb=(TextView) findViewById(R.id.tvBreadcrumb);		
		tvBreadcrumb.setText("Highest score");
		btnBack=(Button) findViewById(R.id.btnGoBack);
		// A checkUser result above zero takes the encrypted-ID path; zero or less loads the page
		// with an empty ID.
		if(userBL.checkUser(this)>0){
			userEncryptID = appPref.getSharedPref(this, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal());
			if(userEncryptID.equalsIgnoreCase("")){
				// No encrypted ID cached yet: ask the server for one first
				List<String> paramsName=new ArrayList<String>();
				List<String> paramsValue=new ArrayList<String>();
				paramsName.add("userID");paramsValue.add(appPref.getSharedPref(this, AppPreferences.Keys.USER_REG_ID.getVal()));
				// The 31 comes back as processID in jsonCallback, which stores the ID and then
				// calls requestHighestScore; the reference is kept so onDestroy can cancel the
				// task.
				downloadAsyncTask = new DownloadAsyncTask(this, "api/v2/user/requestEncryptID", 31, this, true, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
			}else {
				requestHighestScore();
			}
		}else{
			userEncryptID = "";
			requestHighestScore();
		}
	}

    @Override
    public void onDestroy(){    	
        if (downloadAsyncTask != null) {
        	downloadAsyncTask.cancel(true);
        	downloadAsyncTask = null;
        }
        super.onDestroy();
    }
	@SuppressLint("SetJavaScriptEnabled")
	private void requestHighestScore() {
		String webURL = appPref.getSharedPref(this, AppPreferences.Keys.APP_SCORE_URL.getVal());
		// Placeholder {0} takes the encrypted ID and {1} is blanked, so a stored pattern such as
		// score?u={0}&s={1} with ID abc becomes score?u=abc&s=.
		webURL = webURL.replace("{0}", userEncryptID);
		webURL = webURL.replace("{1}", "");
		userEncryptID = appPref.getSharedPref(this, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal());			
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebContainer = (FrameLayout) findViewById(R.id.web_container);	
		// A new WebView is built and added to web_container on every call.
		mWebView = new WebView(this);
		mWebContainer.addView(mWebView);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setInitialScale(100);
		// clearCache(true) also drops disk-cached files, so the ranking is fetched again rather
		// than shown from cache.
		mWebView.clearCache(true);
		mWebView.loadUrl(webURL);
		WebViewClient webClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView instead of handing it
				// to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress bar stays visible until the first page load finishes.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error shows the network message and leaves the screen through
				// MainActivity.fm, so no half-loaded page stays open.
				Utils.showErrorMessage(RankingActivity.this, appMessages.ERROR_NETWORK);
				MainActivity.fm.popBackStack();
			}
		};
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(webClient);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls popBackStack on MainActivity.fm instead of finishing. Other keys, such as
		// volume, keep their default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			MainActivity.fm.popBackStack();			
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View v) {		
			if(v==btnBack){
			MainActivity.fm.popBackStack();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();	
	}

	@Override
	public void onPause() {
		super.onPause();
	}	

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onLowMemory() {
		System.gc();
	}

	@Override
	public void jsonCallback(Object data, int processID, int index) {
		if (processID == 31) {
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				userEncryptID = userInfo.getUserEncryptionID();
				// Caching the ID lets later visits skip the server request and take the direct
				// branch in initPage.
				appPref.saveSharedPref(this, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal(), userEncryptID);
				requestHighestScore();
			} else {
				// With null data the page is never loaded; only the generic error is shown.
				Utils.showErrorUnexpected(this);
			}
		}
	}
	
	@Override
	public void jsonError(String msg, int processID) {
		// Errors from the ID request only show the message; there is no retry.
		Utils.showErrorMessage(this, msg);
	}
}
