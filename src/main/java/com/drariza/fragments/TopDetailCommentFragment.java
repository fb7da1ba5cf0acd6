/*
 * Shows one topic's comments in a list, with a prompt that opens CommentFragment to post a new
 * comment on that topic. newInstance stores the comment list and the topic ID in the arguments,
 * and onCreate reads them back. onCreateView inflates the view once and reuses it after that, with
 * initPage building the adapter and the prompt.
 */
package com.drariza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.adapter.CommentAdaptor;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.TopicComments;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.AppPreferences;

import java.util.ArrayList;

public class TopDetailCommentFragment extends Fragment{
	private static final String ARG_COMMENTS = "topicComment";
	private static final String ARG_TOPICID = "topicID";
	private Context context;
	private View thisView;
	private TextView btnPost;
	private ListView lvData;
	AppPreferences appPref = new AppPreferences();
	ArrayList<TopicComments> commentInfo;
	private CommentAdaptor adapter;
	/**
	 * The topic whose comments this tab shows, kept in the arguments so each tab posts to its own
	 * topic, also after a restore.
	 */
	private String topicID;

	
	/**
	 * The list travels through the Bundle as a Serializable, and position is not stored.
	 */
	public static TopDetailCommentFragment newInstance(int position, ArrayList<TopicComments> commentInfo, String topicID){
		TopDetailCommentFragment f = new TopDetailCommentFragment();
        Bundle loadInfo = new Bundle();
        loadInfo.putSerializable(ARG_COMMENTS, commentInfo);
        loadInfo.putString(ARG_TOPICID, topicID);
        f.setArguments(loadInfo);
        return f;
    }
	
    public TopDetailCommentFragment() {
    	
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// getArguments() is null unless the fragment came from newInstance, so both reads here
    	// assume that path.
    	commentInfo = (ArrayList<TopicComments>) getArguments().getSerializable(ARG_COMMENTS);
    	topicID = getArguments().getString(ARG_TOPICID);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		// The view is inflated only once and reused. Because a view can have only one parent, it
		// is detached from any old parent before it is returned.
		if(thisView==null){
			thisView = inflater.inflate(R.layout.activity_detail_comment, null);
	        this.initPage();
		}else {
            //remove the view from it's current parent
            ViewGroup parent = (ViewGroup)thisView.getParent();
            if(parent!=null){
                parent.removeView(thisView);
            }            
        }
		return thisView;
	}
	
	private void initPage(){
		String userName = appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_NAME.getVal());
		// An empty saved name gives the generic greeting. A name such as "X" gives "Hi X, ..."
		// with the action underlined through the HTML u tag.
		if(!userName.equalsIgnoreCase(""))
			userName = "Hi "+userName+", <u>click to post a comment</u>";
		else
			userName = "Hi there, <u>click to post a comment</u>";
		btnPost = (TextView)thisView.findViewById(R.id.btnPost);
		btnPost.setText(Html.fromHtml(userName));
		lvData = (ListView)thisView.findViewById(R.id.lvData);
		adapter = new CommentAdaptor(context, commentInfo);
		lvData.setAdapter(adapter);
		
		btnPost.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The topic ID and the type "comment" go under the key "BundleInfo". The
				// transaction is added to the back stack, so Back returns to this tab.
				BundleInfo bundleInfo = new BundleInfo(topicID, "comment");
	    		Bundle loadInfo = new Bundle();
	    		loadInfo.putParcelable("BundleInfo", bundleInfo);	    		
	    		if(MainActivity.fm!=null) {
		    		android.support.v4.app.FragmentTransaction ft = MainActivity.fm.beginTransaction();
					Fragment fragment = new CommentFragment();					
					fragment.setRetainInstance(false);
					fragment.setArguments(loadInfo);
					ft.replace(R.id.fragment_content, fragment, "CommentFragment");
					ft.addToBackStack("CommentFragment"); 
					ft.commit();
	    		}
			}
		});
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
    public void onLowMemory(){
    	System.gc();
    }
    
}
