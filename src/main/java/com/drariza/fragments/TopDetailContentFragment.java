/*
 * Shows a topic's HTML text with a font size the user can change and, when online, tappable links
 * plus a vocabulary search that opens DictActivity. The text comes from the arguments set by
 * newInstance. initPage runs on the first inflate, applies any saved size from preferences, and
 * wires the links and the search button only if a connection was available at that moment. A
 * long-press context menu steps the size within 14 to 17 and saves each change. popUpCallback
 * receives the word typed in DialogVocabulary.
 */
package com.drariza.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drariza.connection.PopupCallback;
import com.drariza.dialog.DialogVocabulary;
import com.drariza.learningEnglish.DictActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.regex.Pattern;

public class TopDetailContentFragment extends Fragment implements  PopupCallback{
	private static final String ARG_CONTENT = "topicContent";
	private Context context;
	private View thisView;
	private String topicContent;
	AppPreferences appPref = new AppPreferences();
	TextView tvContent;
	Button btnSearch;
	/**
	 * Tracks the size last applied to tvContent. The context menu reads it to enable or disable
	 * items and writes it to preferences.
	 */
	int iCurrentFontSize;
	PopupCallback popupCallback;
	Boolean isOffline = false;
	int iMinSize, iMaxSize;
	
	public static TopDetailContentFragment newInstance(int position,String topicContent){
		TopDetailContentFragment f = new TopDetailContentFragment();
        Bundle b = new Bundle();
        b.putString(ARG_CONTENT, topicContent);
        f.setArguments(b);
        return f;
    }
	
    public TopDetailContentFragment() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	topicContent = getArguments().getString(ARG_CONTENT);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		// Checked on every onCreateView, but only the first call reaches initPage, so a later
		// change in connectivity does not rewire anything.
		if(!Utils.isConnectionAvailable(context))
			isOffline = true;
		
		if(thisView==null){
			thisView = inflater.inflate(R.layout.activity_detail_content, null);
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
		// Default and bounds of the size range, set before any saved size is applied.
		iMinSize = 14;
		iCurrentFontSize = 14;
		iMaxSize = 17;
		
		popupCallback = this;
		tvContent = (TextView)thisView.findViewById(R.id.tvContent);
		btnSearch = (Button)thisView.findViewById(R.id.btnSearch);
		tvContent.setText(Html.fromHtml(topicContent));
		// Registering lets a long press on the text open the font size menu built in
		// onCreateContextMenu.
		this.registerForContextMenu(tvContent);
		Utils.getChangeFont(tvContent, context, Utils.FontStyle.LIGHT.getVal());
		try{
			// An empty preference means no size was ever saved and keeps 14. A value that does not
			// parse is caught, which also leaves 14.
			String sSaveFontSize = appPref.getSharedPref(context, AppPreferences.Keys.TOPIC_FONT_SIZE.getVal());
			if(!sSaveFontSize.equalsIgnoreCase("")){
				int iSaveFontSize = Integer.parseInt(sSaveFontSize);
				tvContent.setTextSize(iSaveFontSize);
				iCurrentFontSize= iSaveFontSize;		
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!isOffline){		
		    Pattern pattern = Pattern.compile("myactivity");
		    Linkify.addLinks(tvContent, pattern, "dict-activity://"); 
		    tvContent.setMovementMethod(LinkMovementMethod.getInstance());	    
		    btnSearch.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
			        // Dialog ID 0; the typed word comes back to popUpCallback under that ID.
			        DialogVocabulary dialogVocabulary = new DialogVocabulary(context, 0, popupCallback);
			        dialogVocabulary.show();
				}
			});		    
		}		
	}

	//create context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){			
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Font size");
        menu.add(0, 0, 0, "Smaller");
        menu.add(0, 1, 1, "Bigger");
        // For example, at 14 "Smaller" is disabled, at 17 "Bigger" is disabled, and at 15 or 16
        // both stay enabled.
        if(iCurrentFontSize==iMinSize )
        	menu.getItem(0).setEnabled(false);
        else if(iCurrentFontSize==iMaxSize )
        	menu.getItem(1).setEnabled(false);
    }
    //Menu item selected
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
            	// For example, 15 becomes 14, which is applied and saved as "14"; at 14 nothing
            	// changes.
            	if(iCurrentFontSize>iMinSize){
            		iCurrentFontSize--;
            		tvContent.setTextSize(iCurrentFontSize);
            		appPref.saveSharedPref(context, AppPreferences.Keys.TOPIC_FONT_SIZE.getVal(), String.valueOf(iCurrentFontSize));
            	}
                break;
            case 1:
            	if(iCurrentFontSize<=(iMaxSize)){
	            	iCurrentFontSize++;
	        		tvContent.setTextSize(iCurrentFontSize);
	        		appPref.saveSharedPref(context, AppPreferences.Keys.TOPIC_FONT_SIZE.getVal(), String.valueOf(iCurrentFontSize));
            	}
                break;
            default:
            	break;
        }
        // Returns true for every item, unknown IDs included, so the selection is always treated as
        // handled.
        return true;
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
    
    @Override
	public void popUpCallback(Object data, int processID, Object obj, int num, int index) {
		if(processID== 0){
			String keyword = (String)data;
			// An empty keyword opens nothing.
			if(!keyword.equalsIgnoreCase("")){
				Intent intent = new Intent(context, DictActivity.class);
				// The word is trimmed and its apostrophes removed before it is passed as the "url"
				// extra; for example, " don't " becomes "dont".
				intent.putExtra("url", keyword.trim().replace("'", ""));
				context.startActivity(intent);				
			}
		}		
	}

}
