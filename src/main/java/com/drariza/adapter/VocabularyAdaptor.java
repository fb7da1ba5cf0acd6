/*
 * Binds a list of TopicVocabulary items to list rows that show the word and its definition, in
 * alternating shades, with an optional dictionary lookup and a favourite toggle. getView inflates
 * a row only once and keeps its child views in a holder stored as the view tag. On every call it
 * then rebinds the text, the click listeners and the favourite icon. Favourite state is read from
 * and written to the LocalDatabase opened in the constructor.
 */
package com.drariza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariza.entities.TopicVocabulary;
import com.drariza.learningEnglish.DictActivity;
import com.drariza.learningEnglish.R;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.Utils;

import java.util.List;

public class VocabularyAdaptor extends BaseAdapter {
	Context context;
	private List<TopicVocabulary> topicVocabulary;
	LocalDatabase db = null;
	/**
	 * When true, tapping a row never opens the dictionary screen, even for items whose search icon
	 * is visible.
	 */
	Boolean isOffline;
	public VocabularyAdaptor(Context context, List<TopicVocabulary> topicVocabulary, Boolean isOffline) {
		this.topicVocabulary =topicVocabulary;
		this.context=context;
		db = new LocalDatabase(context);
		this.isOffline = isOffline;
	}

	@Override
	public int getCount() {
		return topicVocabulary.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		viewHolder holder= new viewHolder();

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are looked up once; a recycled row reuses the holder kept in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.activity_detail_voc_item,null);

			holder.ivFav=(ImageView)vi.findViewById(R.id.ivFav);

			holder.ivSearch=(ImageView)vi.findViewById(R.id.ivSearch);

			holder.tvTitle=(TextView)vi.findViewById(R.id.tvTitle);
			holder.tvDesc=(TextView)vi.findViewById(R.id.tvDesc);
			holder.itemHolder=(LinearLayout)vi.findViewById(R.id.itemHolder);

			Utils.getChangeFont(vi, context, Utils.FontStyle.LIGHT.getVal());
			vi.setTag(holder);
		}else{
			holder=(viewHolder) vi.getTag();
		}
		
		// Even positions get the lighter grey (233,232,232) and odd positions the darker one
		// (216,216,216); for example 0 is light, 1 is dark and 2 is light.
		if(position%2==0){
			holder.itemHolder.setBackgroundColor(Color.rgb(233, 232, 232));
		}else{
			holder.itemHolder.setBackgroundColor(Color.rgb(216, 216, 216));

		}
		holder.tvDesc.setText(topicVocabulary.get(position).getITEM_DFN());

		holder.tvTitle.setText(topicVocabulary.get(position).getITEM_VOC());
		// An ITEM_URL of "-" marks an item with no lookup, so the search icon is hidden. The empty
		// listener replaces any listener left over from the row's previous recycled use.
		if (topicVocabulary.get(position).getITEM_URL().equalsIgnoreCase("-")) {
			holder.ivSearch.setVisibility(View.GONE);
			vi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			holder.ivSearch.setVisibility(View.VISIBLE);
			vi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isOffline) {
						Intent dictIntent = new Intent(context, DictActivity.class);
						// The url extra carries the word from ITEM_VOC, not ITEM_URL.
						dictIntent.putExtra("url", topicVocabulary.get(position).getITEM_VOC());
						context.startActivity(dictIntent);
					}
				}
			});
		}

		// The icon is set on every bind, because a recycled row may still show the previous item's
		// state.
		if (db.isVocFav(topicVocabulary.get(position).getITEM_ID())) {
			holder.ivFav.setImageResource(R.drawable.ico_faved);
		}else{
			holder.ivFav.setImageResource(R.drawable.ico_fav);
		}
		
		holder.ivFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle asks the database again when clicked instead of trusting the icon. It
				// then deletes or inserts the item and swaps the icon to match.
				View parent= (View) v.getParent();
				if (parent!=null) {
					ImageView ivFav=(ImageView)parent.findViewById(R.id.ivFav);

					if (db.isVocFav(topicVocabulary.get(position).getITEM_ID())) {
						db.deleteVoc(topicVocabulary.get(position).getITEM_ID());
						ivFav.setImageResource(R.drawable.ico_fav);
					}else{
						db.insertVoc(topicVocabulary.get(position));
						ivFav.setImageResource(R.drawable.ico_faved);
					}
					
				}	
			}
		});
		
		return vi;
	}

	private static class viewHolder {
		public ImageView ivFav;
		public TextView tvTitle,tvDesc;
		public LinearLayout itemHolder;
		public ImageView ivSearch;
	}
}
