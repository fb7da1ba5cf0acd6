/*
 * Shows a grid of top topics, loaded the first time the fragment becomes visible. loadContent
 * first looks for a copy in the local database; if one exists it is parsed and shown at once,
 * otherwise an animated loading logo runs on a Timer. Either way a DownloadAsyncTask is created
 * with process ID 7 and this fragment as callback. jsonCallback and jsonError only change the
 * screen when no cached copy was shown, and onDestroy cancels both the task and the timer.
 */
package com.drariza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drariza.adapter.TopicAdaptor;
import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.Topic;
import com.drariza.learningEnglish.R;
import com.drariza.parser.ParserHelper;
import com.drariza.sqlite.Constants;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicGrossingFragment extends Fragment implements JsonCallback{
    private View thisView;
    private Context context;
    AppPreferences appPref=new AppPreferences();
    JsonCallback jsonCallback;
    private DownloadAsyncTask downloadAsyncTask;

    DisplayMetrics displaymetrics;
    private String mainAppDomain="";

    GridView gvTopic;
    TopicAdaptor adapter;
    LinearLayout llLoading;
    ImageView ivLoadingLogo;
    /**
     * Current level of the loading logo, cycled by the handler in loadContent; loadingDelay and
     * loadingperiod are the timer's start delay and tick interval in milliseconds.
     */
    int loadingStep=0;
    int loadingDelay=500;
    int loadingperiod=500;
    /**
     * A java.util.Timer cannot be scheduled again once cancelled; isContentLoaded lets
     * loadContent, the only scheduler, run once per instance.
     */
    Timer timer = new Timer();

    /**
     * isCachedContentShown tells both callbacks that a database copy is already on screen, so they
     * leave it in place.
     */
    boolean isContentLoaded=false;
    boolean isCachedContentShown=false;

    public static TopicGrossingFragment newInstance (int position, String catID) {
        TopicGrossingFragment f = new TopicGrossingFragment();
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // loadContent reads thisView and gvTopic, so it depends on onCreateView having run before
        // the fragment is first reported visible.
        if (isVisibleToUser && !isContentLoaded) { //load content only when it is visible
            loadContent();
            isContentLoaded = true;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        jsonCallback=this;
        if(thisView==null) {
            thisView=inflater.inflate(R.layout.activity_topic_popular, null);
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
    private void loadContent(){
        llLoading= (LinearLayout) thisView.findViewById(R.id.llLoading);
        ivLoadingLogo= (ImageView) thisView.findViewById(R.id.ivLoadingLogo);

        LocalDatabase db=new LocalDatabase(context);
        ParserHelper parser=new ParserHelper();
        // An empty string means no stored copy for this module, which selects the
        // loading-animation path below.
        String topicContent=db.getContentByModuleName(context, Constants._SQL_MODULE_NAME[6],"0");
        if (!topicContent.equalsIgnoreCase("")){
            isCachedContentShown=true;
            List<Topic> topicInfo=parser.getTopTopic(topicContent);
            adapter=new TopicAdaptor(context,topicInfo,mainAppDomain,displaymetrics);
            gvTopic.setAdapter(adapter);
            llLoading.setVisibility(View.GONE);
            // The download still starts, but with isCachedContentShown set jsonCallback does not
            // display its result.
            downloadContent();

        }
        else
        {
            isCachedContentShown=false;
            // The Handler belongs to the thread calling loadContent, so ticks from the Timer's own
            // thread are passed back to it before the ImageView is touched. Levels run 1 to 10 and
            // then wrap: at loadingStep 10 the next tick sets 0.
            final Handler messageHandler= new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what==0) {
                        if(loadingStep<10){
                            loadingStep++;
                            ivLoadingLogo.setImageLevel(loadingStep);
                        }
                        else{
                            loadingStep=0;
                            ivLoadingLogo.setImageLevel(loadingStep);
                        }
                    }
                }
            };

            // First tick after loadingDelay ms, then every loadingperiod ms, until timer.cancel
            // runs in a callback or in onDestroy.
            timer.scheduleAtFixedRate(new TimerTask() {

                public void run() {

                    messageHandler.sendEmptyMessage(0);
                }
            }, loadingDelay, loadingperiod);
            downloadContent();

        }

    }
    private void downloadContent(){
        // Process ID 7 is the value jsonCallback checks to recognise this result; the request is a
        // POST with no parameters.
        downloadAsyncTask=new DownloadAsyncTask(context,"api/v2/content/getTopGrossingTopicByCategory/",7 ,jsonCallback,false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), null,null);

    }

    private void initPage() {

        mainAppDomain=appPref.getAppURL(context,"");
        gvTopic= (GridView) thisView.findViewById(R.id.gvTopic);
        displaymetrics = new DisplayMetrics();
        // The filled screen metrics are passed to both TopicAdaptor constructions.
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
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
        timer.cancel();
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

    @SuppressWarnings("unchecked")
    @Override
    public void jsonCallback(Object data, int processID, int index) {
        if (processID == 7) {

            if(!isCachedContentShown){
                if(data != null)
                {
                    List<Topic> topicInfo=(List<Topic>) data;
                    adapter=new TopicAdaptor(context,topicInfo,mainAppDomain,displaymetrics);
                    gvTopic.setAdapter(adapter);
                    llLoading.setVisibility(View.GONE);
                    // Stops the logo animation once the grid replaces the loading view; a null
                    // result also stops it and shows a generic error.
                    timer.cancel();
                }
                else{
                    timer.cancel();
                    Utils.showErrorUnexpected(context);
                }
            }

        }
    }

    @Override
    public void jsonError(String msg, int processID) {
        // processID is not checked here; errors are reported only while the loading screen is up.
        if(!isCachedContentShown){
            timer.cancel();
            Utils.showErrorMessage(context, msg);
        }

    }
}
