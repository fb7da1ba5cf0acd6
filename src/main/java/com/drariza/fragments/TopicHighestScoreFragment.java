/*
 * Shows a highest-score web page for one topic inside a WebView created in code, with the topic ID
 * cut from the URL given to newInstance. Before loading, initPage makes sure an encrypted user ID
 * is available. A registered user without a stored one triggers a request with process ID 31, and
 * jsonCallback saves the returned ID and then calls requestHighestScore. Otherwise the page is
 * requested at once, with an empty ID for users who are not registered.
 */
package com.drariza.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.constants.appMessages;
import com.drariza.entities.UserInfo;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.User_BL;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicHighestScoreFragment extends Fragment  implements JsonCallback{
    private static final String ARG_TEST_URL="catID";

    private View thisView;
    private Context context;
    AppPreferences appPref=new AppPreferences();
    User_BL userBL=new User_BL();
    JsonCallback jsonCallback;
    String topicID;
    String userEncryptID;
    private DownloadAsyncTask downloadAsyncTask;
    ProgressBar progressBar;

    private WebView mWebView;
    private FrameLayout mWebContainer;

    public static TopicHighestScoreFragment newInstance (String testURL) {
        TopicHighestScoreFragment f = new TopicHighestScoreFragment();

        Bundle b = new Bundle();
        b.putString(ARG_TEST_URL, testURL);

        f.setArguments(b);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicID=getArguments().getString(ARG_TEST_URL);
        // Keeps the text starting seven characters after the last '?', that is, it skips the '?'
        // and the six characters after it; with no '?', lastIndexOf gives -1 and the cut starts at
        // index 6.
        topicID=topicID.substring(topicID.lastIndexOf("?")+7);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        jsonCallback=this;
        if(thisView==null) {
            thisView=inflater.inflate(R.layout.activity_topic_highest_score, null);
            initPage();
        }
        else {
            ViewGroup parent = (ViewGroup) thisView.getParent();
            if (parent != null) {
                parent.removeView(thisView);
            }
        }
        return thisView;
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initPage() {

        // A checkUser result above zero is treated as a registered user.
        if(userBL.checkUser(context)>0){
            userEncryptID=appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal());
            if(userEncryptID.equalsIgnoreCase("")){
                List<String> paramsName=new ArrayList<String>();
                List<String> paramsValue=new ArrayList<String>();
                paramsName.add("userID");
                paramsValue.add(appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_ID.getVal()));
                // The page is not loaded until this reply reaches jsonCallback under process ID
                // 31.
                downloadAsyncTask=new DownloadAsyncTask(context,"api/v2/user/requestEncryptID",31,jsonCallback,true, DownloadAsyncTask.HTTP_VERB.POST.getVal(),paramsName,paramsValue);
           }
            else
            {
                requestHighestScore();
            }
        }
        else
        {
            userEncryptID="";
            requestHighestScore();
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void requestHighestScore(){
        // The URL template comes from preferences: {0} becomes the encrypted user ID and {1} the
        // topic ID. For example, "s?u={0}&t={1}" with "ab" and "9" gives "s?u=ab&t=9".
        String webURL=appPref.getSharedPref(context, AppPreferences.Keys.APP_SCORE_URL.getVal());
        webURL =webURL.replace("{0}", userEncryptID);
        webURL =webURL.replace("{1}", topicID);
        // Reloaded only after the URL is built, so it does not change the URL used in this call.
        userEncryptID=appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal());

        progressBar= (ProgressBar) thisView.findViewById(R.id.progressBar);
        mWebContainer= (FrameLayout)  thisView.findViewById(R.id.web_container);
        // The WebView is built here rather than in the layout and added to the container; each
        // path through initPage reaches this method once.
        mWebView = new WebView(context);
        mWebContainer.addView(mWebView);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setInitialScale(100);
        // Clearing the cache makes the page be fetched from the network rather than from the
        // WebView cache.
        mWebView.clearCache(true);
        mWebView.loadUrl(webURL);
        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load followed links itself, so navigation stays
                // inside this view.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error shows a network message and pops MainActivity's fragment back
                // stack, leaving this screen.
                Utils.showErrorMessage(context, appMessages.ERROR_NETWORK);
                MainActivity.fm.popBackStack();
            }

        };
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(webClient);
    }
    @Override
    public void jsonCallback(Object data, int processID, int index) {
        if (processID == 31) {
            if(data != null)
            {
                UserInfo userInfo=(UserInfo)data;

                userEncryptID=userInfo.getUserEncryptionID();
                // Stored so that later visits find the ID in initPage and skip the request.
                appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_ID_ENCRYPT.getVal(), userEncryptID);
                requestHighestScore();
            }
            else{
                Utils.showErrorUnexpected(context);
            }
        }
    }
    @Override
    public void jsonError(String msg, int processID) {
        // Errors for any processID are shown as a message; on the ID-request path the page is then
        // never loaded.
        Utils.showErrorMessage(context, msg);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if(downloadAsyncTask != null){
            downloadAsyncTask.cancel(true) ;
            downloadAsyncTask=null;
        }
        super.onDestroy();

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
}
