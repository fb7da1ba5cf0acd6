/*
 * Feeds a ListView with Topic items, each row showing a name, a date and a square thumbnail half
 * the screen width wide. The constructor reads the width once from the given DisplayMetrics;
 * getView reuses rows through a ViewHolder kept in the row tag, then binds the topic at that
 * position and sets a click listener. A click passes the topic id and thumbnail in a BundleInfo to
 * a new TopicDetailFragment, which replaces R.id.fragment_content and is added to the back stack,
 * provided MainActivity.fm is set.
 */
package com.drariza.adapter;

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
import com.drariza.entities.Topic;
import com.drariza.fragments.TopicDetailFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicAdaptor extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<Topic> topicInfo;
    /**
     * Captured once in the constructor; later changes in screen width are not seen by this
     * adaptor.
     */
    int width;//device width
    private String mainAppDomain;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    public TopicAdaptor(Context context, List<Topic> topicInfo, String mainAppDomain, DisplayMetrics displaymetrics)
    {
        this.topicInfo = topicInfo;
        inflater = LayoutInflater.from(context);
        width = displaymetrics.widthPixels;
        this.mainAppDomain = mainAppDomain;

        //initialize image loader object
        imageLoader =  ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub_image)
                .showImageForEmptyUri(R.drawable.stub_image)
                .showImageOnFail(R.drawable.stub_image)
                .build();
    }

    @Override
    public int getCount()
    {
        return topicInfo.size();
    }

    /**
     * Returns the position boxed as an Integer, not the Topic; callers index topicInfo themselves.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    class ViewHolder
    {
        public LinearLayout llContainer;
        ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvDate;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        ViewHolder holder;
        // Sizing, alpha and view lookups happen only on inflation, because a recycled row keeps
        // them.
        if (rowView == null)
        {
            rowView = inflater.inflate(R.layout.activity_topic_popular_item, parent, false);
            holder = new ViewHolder();
            holder.llContainer = (LinearLayout) rowView.findViewById(R.id.llContainer);
            holder.ivThumb = (ImageView) rowView.findViewById(R.id.ivThumb);
            holder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            // The thumbnail is a square of half the device width, e.g. 1080 px wide gives 540 x
            // 540; integer division drops the half pixel on odd widths.
            RelativeLayout.LayoutParams paramsThumb = new RelativeLayout.LayoutParams(width/2, width/2);
            holder.ivThumb.setLayoutParams(paramsThumb);

            // Alpha 150 out of 255 leaves the container background about 59% opaque.
            holder.llContainer.getBackground().setAlpha(150);
            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }
        // Text and image are rebound on each call because the holder may belong to a recycled row.
        // The thumb path is appended to mainAppDomain without adding a separator, so one of the
        // two must supply the slash.
        holder.tvTitle.setText(topicInfo.get(position).getITEM_NAME());
        holder.tvDate.setText(topicInfo.get(position).getITEM_DATE());


        //show thumb image, use Universal Image Loader
        Utils.showImage(Utils.CachedFolder.THUMB.getIndex(), mainAppDomain+topicInfo.get(position).getITEM_THUMB(), holder.ivThumb, imageLoader, options);

        // Re-set on each bind so the captured final position matches the topic now shown in this
        // row.
        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BundleInfo bundleInfo = new BundleInfo(String.valueOf(topicInfo.get(position).getITEM_ID()), topicInfo.get(position).getITEM_THUMB());
                Bundle loadInfo = new Bundle();
                loadInfo.putParcelable("BundleInfo", bundleInfo);
                // If MainActivity.fm is null, the click does nothing.
                if (MainActivity.fm != null)
                {
                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                    Fragment fragment = new TopicDetailFragment();
                    fragment.setRetainInstance(false);
                    fragment.setArguments(loadInfo);
                        ft.replace(R.id.fragment_content, fragment, "TopicDetailFragment");
                        ft.addToBackStack("TopicDetailFragment");
                        ft.commit();
                    }
            }

        });
        return rowView;
    }
}
