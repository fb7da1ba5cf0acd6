/*
 * Binds a list of TopicComments to rows that show the comment content as the description and "name
 * - date" as the title, with the background shade alternating by row parity. The layout and fonts
 * are set up once when a view is inflated, and later binds reuse them through the holder stored in
 * the view's tag.
 */
package com.drariza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariza.entities.TopicComments;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;

import java.util.List;

/**
 * The Class CommentAdaptor.
 */
public class CommentAdaptor extends BaseAdapter {

	/** The topic comments. */
	private List<TopicComments> topicComments;
	
	/** The context. */
	Context context;

	/**
	 * Instantiates a new comment adaptor.
	 *
	 * @param context the context
	 * @param topicComments the topic comments
	 */
	public CommentAdaptor(Context context, List<TopicComments> topicComments) {
		this.topicComments = topicComments;
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return topicComments.size();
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
			convertView = vi.inflate(R.layout.activity_detail_comment_item, null);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.itemHolder = (LinearLayout) convertView.findViewById(R.id.itemHolder);
			
			// Fonts are set only at inflation, and recycled rows keep the light font.
			Utils.getChangeFont(convertView, context, Utils.FontStyle.LIGHT.getVal());
			
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// The shade is set on every bind because a recycled view may come from a row of the other
		// parity; even rows get the lighter grey, e.g. position 0 gets 233,232,232 and position 1
		// gets 216,216,216.
		if (position % 2 == 0) {
			holder.itemHolder.setBackgroundColor(Color.rgb(233, 232, 232));
		} else{
			holder.itemHolder.setBackgroundColor(Color.rgb(216, 216, 216));
		}
		
		holder.tvDesc.setText(topicComments.get(position).getITEM_CONENT());
		// Joins the name and date with a spaced dash, so a name "N" and a date "D" give "N - D".
		holder.tvTitle.setText(topicComments.get(position).getITEM_NAME() + " - " + topicComments.get(position).getITEM_DATE());
		

		return convertView;

	}

	/**
	 * The Class viewHolder.
	 */
	private static class viewHolder {
		
		/** The tv title and description. */
		public TextView tvTitle,tvDesc;	
		
		/** The item holder. */
		public LinearLayout itemHolder;
		
	}

}
