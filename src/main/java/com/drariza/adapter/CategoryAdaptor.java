/*
 * Lays out a home feed where each row uses two consecutive Category entries: the even-indexed one
 * supplies the category title, description, cover image and left thumbnail, and the next one
 * supplies the right thumbnail. Image sizes are derived once from the screen metrics of the
 * Activity given to the constructor. Tapping the cover opens a TopicListFragment for the category
 * id, and tapping a thumbnail opens a TopicDetailFragment for that item. Each of these screens
 * replaces fragment_content through the static MainActivity.fm and is pushed onto the back stack.
 */
package com.drariza.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariza.entities.BundleInfo;
import com.drariza.entities.Category;
import com.drariza.fragments.TopicDetailFragment;
import com.drariza.fragments.TopicListFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The Class CategoryAdaptor.
 */
public class CategoryAdaptor extends BaseAdapter {

	/** The category info. */
	private List<Category> categoryInfo;
	
	/** The context. */
	Context context;
	
	/** The image loader. */
	ImageLoader imageLoader;
	
	/** The display options, with and without stub image. */
	DisplayImageOptions options, optionsNoStubImage;
	
	/** The i image height. */
	double iImageHeight;
	
	/** The height. */
	int height;
	
	/** The width. */
	int width;
	
	/** The position. */
	int position = 0;
	
	/** The position_total. */
	int position_total = position*2;
	
	/** The main app domain. */
	private String mainAppDomain;
	
	/**
	 * Instantiates a new category adaptor.
	 *
	 * @param context the context
	 * @param categoryInfo the category info
	 * @param mainAppDomain the main app domain
	 */
	public CategoryAdaptor(Activity context, List<Category> categoryInfo, String mainAppDomain) {
		this.categoryInfo = categoryInfo;
		// Only the application context is kept, but the metrics are read from the Activity's
		// window here, so height, width and iImageHeight are computed once per adapter instance.
		this.context = context.getApplicationContext();
		DisplayMetrics displaymetrics = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);  
		height = displaymetrics.heightPixels;  
		width = displaymetrics.widthPixels;  
		// The cover height is a fraction of the screen height; on a 1920-pixel-high screen it is
		// 1920/3.5 = 548.57, cast to 548 where it is used.
		iImageHeight = (double) height/3.5;
		this.mainAppDomain = mainAppDomain;

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.stub_image)
		.showImageForEmptyUri(R.drawable.stub_image)
		.showImageOnFail(R.drawable.stub_image).build();

		// Sets no stub, empty-URI or failure drawable, unlike options, and is used only for the
		// cover image.
		optionsNoStubImage = new DisplayImageOptions.Builder()
		.build();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Each row shows two entries, so the count is half the list size; with an odd size the
		// integer division drops the last entry, e.g. 7 entries give 3 rows covering indices 0 to
		// 5.
		return categoryInfo.size()/2;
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

		viewHolder holder = new viewHolder();

		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root layout parameters from the layout file are
			// not applied.
			convertView = vi.inflate(R.layout.activity_home_item, null);

			holder.llCatContainer = (LinearLayout) convertView.findViewById(R.id.llCatContainer);
			holder.llContainerLeft = (LinearLayout) convertView.findViewById(R.id.llContainerLeft);
			holder.llContainerRight = (LinearLayout) convertView.findViewById(R.id.llContainerRight);
			holder.tvCatTitle = (TextView) convertView.findViewById(R.id.tvCatTitle);
			holder.tvCatDesc = (TextView) convertView.findViewById(R.id.tvCatDesc);
			holder.rlLeft = (RelativeLayout) convertView.findViewById(R.id.rlLeft);
			holder.rlRight = (RelativeLayout) convertView.findViewById(R.id.rlRight);
			holder.tvLeftTitle = (TextView) convertView.findViewById(R.id.tvLeftTitle);
			holder.tvRightTitle = (TextView) convertView.findViewById(R.id.tvRightTitle);
			holder.tvLeftDate = (TextView) convertView.findViewById(R.id.tvLeftDate);
			holder.tvRightDate = (TextView) convertView.findViewById(R.id.tvRightDate);
			holder.ivCover= (ImageView) convertView.findViewById(R.id.ivCover);
			holder.ivLeft= (ImageView) convertView.findViewById(R.id.ivLeft);
			holder.ivRight= (ImageView) convertView.findViewById(R.id.ivRight);

			// These sizes are set only when a view is first inflated, and recycled views keep
			// them. Thumbnail containers and images are square at half the screen width, e.g. 540
			// by 540 on a 1080-pixel-wide screen, so two fit side by side.
			RelativeLayout.LayoutParams paramsCover = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) iImageHeight);
			LinearLayout.LayoutParams paramsThumb = new LinearLayout.LayoutParams(width/2,width/2);
			RelativeLayout.LayoutParams paramsThumb2 = new RelativeLayout.LayoutParams(width/2,width/2);

			holder.ivCover.setLayoutParams(paramsCover);
			holder.rlLeft.setLayoutParams(paramsThumb);
			holder.rlRight.setLayoutParams(paramsThumb);
			holder.ivLeft.setLayoutParams(paramsThumb2);
			holder.ivRight.setLayoutParams(paramsThumb2);

			// Alpha 150 out of 255 makes the container backgrounds partly transparent;
			// getBackground must return non-null, so each of these layouts needs a background.
			holder.llCatContainer.getBackground().setAlpha(150);
			holder.llContainerLeft.getBackground().setAlpha(150);
			holder.llContainerRight.getBackground().setAlpha(150);
			
			// The title call comes after the whole-row call, so bold is the last style set on the
			// title.
			Utils.getChangeFont(convertView,context, Utils.FontStyle.LIGHT.getVal());
			Utils.getChangeFont(holder.tvCatTitle,context, Utils.FontStyle.BOLD.getVal());

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// Row p reads index p*2 for the category and left item and p*2+1 for the right item, e.g.
		// row 2 reads entries 4 and 5.
		holder.tvCatTitle.setText(categoryInfo.get(position * 2).getCAT_NAME());
		holder.tvCatDesc.setText(categoryInfo.get(position * 2).getCAT_DESC());
		holder.tvLeftTitle.setText(categoryInfo.get(position * 2).getITEM_NAME());
		holder.tvRightTitle.setText(categoryInfo.get(position * 2 + 1).getITEM_NAME());
		holder.tvLeftDate.setText(categoryInfo.get(position * 2).getITEM_DATE());
		holder.tvRightDate.setText(categoryInfo.get(position * 2 + 1).getITEM_DATE());
		
		// Each URL is mainAppDomain joined directly to the stored path with no separator added;
		// the cover uses the LARGE cache folder and the thumbnails use the THUMB folder.
		Utils.showImage(Utils.CachedFolder.LARGE.getIndex(),mainAppDomain + categoryInfo.get(position * 2).getCAT_IMG(), holder.ivCover, imageLoader, optionsNoStubImage);
		Utils.showImage(Utils.CachedFolder.THUMB.getIndex(),mainAppDomain + categoryInfo.get(position * 2).getITEM_THUMB(), holder.ivLeft, imageLoader, options);
		Utils.showImage(Utils.CachedFolder.THUMB.getIndex(),mainAppDomain + categoryInfo.get(position * 2 + 1).getITEM_THUMB(), holder.ivRight, imageLoader, options);
		
		// Listeners are reassigned on every bind so the final position they capture matches the
		// row now shown in a recycled view.
		holder.ivCover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BundleInfo bundleInfo = new BundleInfo(
						categoryInfo.get(position * 2).getCAT_ID());
				Bundle loadInfo = new Bundle();
				loadInfo.putParcelable("BundleInfo", bundleInfo);
				
				// Navigation happens only when the static fragment manager has been set; otherwise
				// the tap does nothing.
				if (MainActivity.fm != null) {
					FragmentTransaction ft = MainActivity.fm.beginTransaction();
					Fragment frag = new TopicListFragment();
					frag.setRetainInstance(false);
					frag.setArguments(loadInfo);
					ft.replace(R.id.fragment_content, frag, "TopicListFragment");
					// Adding the transaction to the back stack lets the back button return to this
					// list after the replace.
					ft.addToBackStack("TopicListFragment");
					ft.commit();
				}
				
			}
		});
		
		holder.ivLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The detail screen gets the item id as a string together with its thumbnail path,
				// while the cover passes only the category id.
				BundleInfo bundleInfo = new BundleInfo(
						String.valueOf(categoryInfo.get(position * 2).getITEM_ID()),
						categoryInfo.get(position * 2).getITEM_THUMB());
				Bundle loadInfo = new Bundle();
				loadInfo.putParcelable("BundleInfo", bundleInfo);
				
				if (MainActivity.fm != null) {
					FragmentTransaction ft = MainActivity.fm.beginTransaction();
					Fragment frag = new TopicDetailFragment();
					frag.setRetainInstance(false);
					frag.setArguments(loadInfo);
					ft.replace(R.id.fragment_content, frag, "TopicDetailFragment");
					ft.addToBackStack("TopicDetailFragment");
					ft.commit();
				}
				
			}
		});
		
		holder.ivRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same as the left thumbnail, but for the odd-indexed entry position*2+1.
				BundleInfo bundleInfo = new BundleInfo(
						String.valueOf(categoryInfo.get(position * 2 + 1).getITEM_ID()),
						categoryInfo.get(position * 2 + 1).getITEM_THUMB());
				Bundle loadInfo = new Bundle();
				loadInfo.putParcelable("BundleInfo", bundleInfo);
				
				if (MainActivity.fm != null) {
					FragmentTransaction ft = MainActivity.fm.beginTransaction();
					Fragment frag = new TopicDetailFragment();
					frag.setRetainInstance(false);
					frag.setArguments(loadInfo);
					ft.replace(R.id.fragment_content, frag, "TopicDetailFragment");
					ft.addToBackStack("TopicDetailFragment");
					ft.commit();
				}
			}
		});
		

		return convertView;

	}

	/**
	 * The Class viewHolder.
	 */
	private static class viewHolder {
		
		/** The container layouts. */
		public LinearLayout llCatContainer, llContainerLeft, llContainerRight;
		
		/** The thumbnail holders. */
		public RelativeLayout rlLeft, rlRight;
		
		/** The text views. */
		public TextView tvCatTitle,tvCatDesc,tvLeftTitle,tvRightTitle,tvLeftDate,tvRightDate;
		
		/** The image views. */
		public ImageView ivCover,ivLeft,ivRight;

	}

}
