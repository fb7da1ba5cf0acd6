/*
 * Shows avatar thumbnails from a list of DictList entries, outlining the entry whose ITEM_URL
 * matches currentURL in red and every other one with a textbox border. Tapping a thumbnail makes
 * it the current one and redraws the list. When the stored user registration id is positive, the
 * tap also builds an updateProfile POST whose userImage parameter comes from the tapped URL. The
 * adapter passes itself as the JsonCallback for that request, so errors reach jsonError while
 * successful results are ignored.
 */
package com.drariza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.DictList;
import com.drariza.learningEnglish.R;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AvatarAdaptor.
 */
public class AvatarAdaptor extends BaseAdapter implements JsonCallback {
	
	/** The avatar info. */
	private List<DictList> avatarInfo;
	
	/** The current url. */
	String currentURL;
	
	/** The main app domain. */
	private String mainAppDomain;
	
	/** The inflater. */
	private LayoutInflater inflater;
	
	/** The options. */
	DisplayImageOptions options;
	
	/** The image loader. */
	ImageLoader imageLoader;
	
	/** The app pref. */
	AppPreferences appPref = new AppPreferences();
	
	/** The json callback. */
	JsonCallback jsonCallback;
	
	/** The context. */
	Context context;

	/**
	 * Instantiates a new avatar adaptor.
	 *
	 * @param context the context
	 * @param avatarInfo the avatar info
	 * @param currentURL the current url
	 * @param mainAppDomain the main app domain
	 */
	public AvatarAdaptor(Context context, List<DictList> avatarInfo,
			String currentURL, String mainAppDomain) {
		this.avatarInfo = avatarInfo;
		inflater = LayoutInflater.from(context);
		this.currentURL = currentURL;
		this.mainAppDomain = mainAppDomain;
		this.context = context;
		// The adapter is its own callback; the click listener reads this field because a plain
		// this inside the listener would refer to the listener.
		jsonCallback = AvatarAdaptor.this;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub_image)
				.showImageForEmptyUri(R.drawable.stub_image)
				.showImageOnFail(R.drawable.stub_image).build();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return avatarInfo.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_user_profile_update_item, parent, false );
			holder = new ViewHolder();
			holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The comparison ignores case, and currentURL must not be null here or equalsIgnoreCase
		// throws.
		if (currentURL.equalsIgnoreCase(avatarInfo.get(position).getITEM_URL()))
			holder.ivThumb.setBackgroundResource(R.drawable.border_red);
		else
			holder.ivThumb.setBackgroundResource(R.drawable.border_textbox);
		
		
		// An ITEM_NAME of "0" takes the overload without a cache folder index, and any other name
		// loads through the THUMB folder; both pass the URL through CheckImageURL with
		// mainAppDomain.
		if (avatarInfo.get(position).getITEM_NAME().equalsIgnoreCase("0")) {
			Utils.showImage(Utils.CheckImageURL(mainAppDomain,avatarInfo.get(position).getITEM_URL()), holder.ivThumb, imageLoader, options);
		} else {
			Utils.showImage(Utils.CachedFolder.THUMB.getIndex(), Utils.CheckImageURL(mainAppDomain,avatarInfo.get(position).getITEM_URL()), holder.ivThumb, imageLoader, options);
		}

		// The listener is replaced on every bind so its captured position matches the row now
		// shown in a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The stored preference must parse as an integer, otherwise parseInt throws before
				// anything else in the handler runs.
				int userID = Integer.parseInt(appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_ID.getVal()));
				if (userID > 0) {
					String sImg = avatarInfo.get(position).getITEM_URL();
					
					// For a name other than "0", only the text after the last slash is sent, e.g.
					// "a/b/c.png" becomes "c.png"; with no slash lastIndexOf gives -1 and the
					// whole string is kept.
					if (!avatarInfo.get(position).getITEM_NAME().equalsIgnoreCase("0")) {
						sImg = sImg.substring(sImg.lastIndexOf("/") + 1);
					} else {
						// Absolute http or https URLs, matched case-insensitively over 7 and 8
						// characters, are sent unchanged, while a relative "img/x.png" becomes
						// "users/x.png".
						if (!(sImg.regionMatches(true, 0, "http://", 0, 7) || sImg.regionMatches(true, 0, "https://", 0, 8)))
							sImg = "users/" + sImg.substring(sImg.lastIndexOf("/") + 1);
					}
					
					// The names and values go in two parallel lists, so each name must sit at the
					// same index as its value; only userID and userImage change from one tap to
					// the next.
					List<String> paramsName = new ArrayList<String>();
		    	    List<String> paramsValue = new ArrayList<String>();
		    	    paramsName.add("userID");
		    	    paramsValue.add(String.valueOf(userID));
		    	    paramsName.add("userName");
		    	    paramsValue.add("");
		    	    paramsName.add("userDOB");
		    	    paramsValue.add("1900-01-01");
		    	    paramsName.add("userGender");
		    	    paramsValue.add("1");
		    	    paramsName.add("userContact");
					paramsValue.add("");
					paramsName.add("userImage");
					paramsValue.add(sImg);
		    	    paramsName.add("userNewPwd");
		    	    paramsValue.add("");
		    	    paramsName.add("userOldPwd");
		    	    paramsValue.add("");
					new DownloadAsyncTask(context, "api/v2/user/updateProfile",20, jsonCallback, true, DownloadAsyncTask.HTTP_VERB.POST.getVal(),paramsName,paramsValue);
				}
				// The highlight moves to the tapped entry even when no request is made;
				// notifyDataSetChanged rebinds the visible rows so the old red border is cleared.
				currentURL = avatarInfo.get(position).getITEM_URL();
				notifyDataSetChanged();
				
			}
		}); 


		return convertView;

	}
	
	/**
	 * The Class ViewHolder.
	 */
	class ViewHolder {
		ImageView ivThumb;

	}

	/* (non-Javadoc)
	 * @see com.drariza.connection.JsonCallback#jsonCallback(java.lang.Object, int, int)
	 */
	public void jsonCallback(Object result, int webServiceID, int seqID) {
		
	}

	/* (non-Javadoc)
	 * @see com.drariza.connection.JsonCallback#jsonError(java.lang.String, int)
	 */
	public void jsonError(String msg, int webServiceID) {
		Utils.showErrorMessage(context, msg);
	}

}
