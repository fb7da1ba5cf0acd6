/*
 * Binds the favourites list of TopicVocabulary items to rows that show the word and its definition
 * in alternating shades. getView inflates the bookmark row layout once and caches its views in a
 * holder kept in the view tag. Each call rebinds the text and decides from the word's spelling
 * whether the row offers a dictionary lookup. The LocalDatabase opened in the constructor is never
 * used by the adapter's own methods.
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

public class VocabularyFavAdaptor extends BaseAdapter {
    Context context;
    private List<TopicVocabulary> topicVocabulary;
    LocalDatabase db = null;
    public VocabularyFavAdaptor(Context context, List<TopicVocabulary> topicVocabulary) {
        this.topicVocabulary =topicVocabulary;
        this.context=context;
        db = new LocalDatabase(context);
    }

    @Override
    public int getCount() {
        return topicVocabulary.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list element, so callers that need the item must
        // index the list.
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

        // Only a fresh row is inflated and has its font changed; recycled rows keep the font they
        // were given and reuse their holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.activity_topic_voc_bookmark_item,null);

            holder.ivSearch=(ImageView)vi.findViewById(R.id.ivSearch);
            holder.tvTitle=(TextView)vi.findViewById(R.id.tvTitle);
            holder.tvDesc=(TextView)vi.findViewById(R.id.tvDesc);
            holder.itemHolder=(LinearLayout)vi.findViewById(R.id.itemHolder);

            Utils.getChangeFont(vi, context, Utils.FontStyle.LIGHT.getVal());
            vi.setTag(holder);
        }else{
            holder=(viewHolder) vi.getTag();
        }

        // Even positions are lighter (233,232,232) and odd positions darker (216,216,216).
        if(position%2==0){
            holder.itemHolder.setBackgroundColor(Color.rgb(233, 232, 232));
        }else{
            holder.itemHolder.setBackgroundColor(Color.rgb(216, 216, 216));

        }
        holder.tvDesc.setText(topicVocabulary.get(position).getITEM_DFN());

        holder.tvTitle.setText(topicVocabulary.get(position).getITEM_VOC());
        // The lookup is disabled when a space or hyphen appears after the first character. For
        // example, "take off" has a space at index 4, so the icon is hidden, while "-ing" has its
        // hyphen at index 0 and stays searchable. The empty listener overrides any listener left
        // from a recycled row.
        if (topicVocabulary.get(position).getITEM_VOC().indexOf(" ")>0 || topicVocabulary.get(position).getITEM_VOC().indexOf("-")>0) {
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
                        // Unlike the topic adapter, there is no offline flag here, so a tap always
                        // starts DictActivity with the word as the url extra.
                        Intent dictIntent = new Intent(context,
                                DictActivity.class);
                        dictIntent.putExtra("url",topicVocabulary.get(position).getITEM_VOC());
                        context.startActivity(dictIntent);
                }
            });
        }

        return vi;
    }

    private static class viewHolder {
        public TextView tvTitle,tvDesc;
        public LinearLayout itemHolder;
        public ImageView ivSearch;
    }

}
