package com.drariza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drariza.entities.DictList;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;

import java.util.List;

/**
 * The Class DictAdaptor.
 */
public class DictAdaptor extends BaseAdapter {

	/** The dictionaries. */
	private List<DictList> dictList;
	
	/** The context. */
	Context context;

	/**
	 * Instantiates a new dict adaptor.
	 *
	 * @param context the context
	 * @param dictList the dictionaries
	 */
	public DictAdaptor(Context context, List<DictList> dictList) {
		// One row is shown for each DictList entry, and only its ITEM_NAME is displayed.
		this.dictList = dictList;
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return dictList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// getItem returns the index, not the DictList entry, so callers must look the entry up in
		// their own list.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder holder = new viewHolder();

		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.view_pick_dict_list_item, null);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.Item);
			
			// The font is set once, when the row is inflated, and only on the title view. Recycled
			// rows keep it, so binding sets just the text.
			Utils.getChangeFont(holder.tvTitle,context, Utils.FontStyle.LIGHT.getVal());
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(dictList.get(position).getITEM_NAME());

		return convertView;

	}

	/**
	 * The Class viewHolder.
	 */
	private static class viewHolder {
		
		/** The tv title. */
		public TextView tvTitle;
	}

}
