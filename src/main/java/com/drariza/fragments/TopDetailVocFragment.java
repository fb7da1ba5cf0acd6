/*
 * Shows a list of vocabulary entries handed in by the caller. newInstance stores the list in the
 * fragment's arguments and onCreate reads it back. The first onCreateView inflates the layout and
 * binds the list to a VocabularyAdaptor, along with an offline flag taken from the connection
 * check. The inflated view is kept and returned again on later onCreateView calls.
 */
package com.drariza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drariza.adapter.VocabularyAdaptor;
import com.drariza.entities.TopicVocabulary;
import com.drariza.learningEnglish.R;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;

public class TopDetailVocFragment extends Fragment {
    private static final String ARG_VOCABULARY="topicVoc";

    private View thisView;
    private Context context;
    AppPreferences appPref=new AppPreferences();
    Boolean isOffline=false;

    private VocabularyAdaptor adapter;
    private ListView lvData;

    ArrayList<TopicVocabulary> vocabulary;

    public static TopDetailVocFragment newInstance (int position, ArrayList<TopicVocabulary> vocabulary) {
        TopDetailVocFragment f = new TopDetailVocFragment();

        Bundle loadInfo = new Bundle();
        // The list travels as a Serializable argument, so it comes back when the fragment is
        // recreated; position is not stored.
        loadInfo.putSerializable(ARG_VOCABULARY, vocabulary);

        f.setArguments(loadInfo);
        return f;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast back to the list type written by newInstance; this relies on the
        // arguments having been set there.
        vocabulary=(ArrayList<TopicVocabulary>) getArguments().getSerializable(ARG_VOCABULARY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if(!Utils.isConnectionAvailable(context)){
            // The flag is only ever set to true. The adapter is built only on the first inflate,
            // so it keeps the connectivity state seen at that moment.
            isOffline=true;
        }
        if(thisView==null) {
            thisView=inflater.inflate(R.layout.activity_detail_voc, null);
            initPage();
        }
        else {
            // A reused view may still be attached to its previous container, and a view can have
            // only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) thisView.getParent();
            if (parent != null) {
                parent.removeView(thisView);
            }
        }
        return thisView;
    }

    private void initPage() {
        lvData= (ListView) thisView.findViewById(R.id.lvData);

        adapter=new VocabularyAdaptor(context,vocabulary,isOffline);
        lvData.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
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
