/*
 * Feeds a ListView with UserLog entries, each row showing a description, a date text and a
 * thumbnail over alternating background shades. getView reuses rows through a ViewHolder kept in
 * the row tag, then rebinds the text, shade, image and click listener each time. A click on an
 * entry whose type is not RGT (compared ignoring case) opens TopicDetailFragment with the entry's
 * key id and thumbnail, replacing R.id.fragment_content and adding it to the back stack. RGT
 * entries do nothing on click.
 */
package com.drariza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariza.entities.BundleInfo;
import com.drariza.entities.UserLog;
import com.drariza.fragments.TopicDetailFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserLogAdaptor extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<UserLog> userLog;
    int width;
    Context context;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private String mainAppDomain;

    /**
     * Stores the list by reference and keeps the context for the font helper. The image options
     * use the stub drawable while loading, for an empty URI and on failure.
     */
    public UserLogAdaptor(Context context, List<UserLog> userLog, String mainAppDomain)
    {
        this.userLog = userLog;
        inflater = LayoutInflater.from(context);
        this.mainAppDomain = mainAppDomain;
        this.context = context;

        //Init Universal Image Loader------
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
        return userLog.size();
    }

    /**
     * Returns the position boxed as an Integer, not the UserLog; callers index userLog themselves.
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
    /**
     * Caches child views for recycled rows; tvTitle and tvDate map to the layout's tvDesc and
     * tvStatus ids.
     */
    class ViewHolder
    {
        public LinearLayout itemHolder;
        ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvDate;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        ViewHolder holder;
        // Only a freshly inflated row looks up its children, applies the light font and stores the
        // holder in its tag.
        if (rowView == null)
        {
            rowView = inflater.inflate(R.layout.activity_user_profile_log_item, parent, false);
            holder = new ViewHolder();
            holder.itemHolder = (LinearLayout) rowView.findViewById(R.id.itemHolder);
            holder.ivThumb = (ImageView) rowView.findViewById(R.id.ivThumb);
            holder.tvTitle = (TextView) rowView.findViewById(R.id.tvDesc);
            holder.tvDate = (TextView) rowView.findViewById(R.id.tvStatus);
            Utils.getChangeFont(rowView, context, Utils.FontStyle.LIGHT.getVal());
            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }
        // Set on every bind because a recycled row may come from the other parity; e.g. position 2
        // gets 233,232,232 and position 3 gets 216,216,216.
        if(position%2==0) {
            holder.itemHolder.setBackgroundColor(Color.rgb(233, 232, 232));
        }
        else {
            holder.itemHolder.setBackgroundColor(Color.rgb(216, 216, 216));
        }
        holder.tvTitle.setText(userLog.get(position).getItem_Description());
        holder.tvDate.setText(userLog.get(position).getItem_Date_Text());
        String sImg = userLog.get(position).getItem_Thumb();
        // absolute URLs are shown directly, relative paths go through the thumb cache folder
        if (sImg.regionMatches(true, 0, "http://", 0, 7) || sImg.regionMatches(true, 0, "https://", 0, 8)) {
            Utils.showImage(Utils.CheckImageURL(mainAppDomain, sImg), holder.ivThumb, imageLoader, options);
        }
        else {
            Utils.showImage(Utils.CachedFolder.THUMB.getIndex(), Utils.CheckImageURL(mainAppDomain, sImg), holder.ivThumb, imageLoader, options);
        }
        // Replaced on each bind so the final position captured here matches the entry now shown in
        // this recycled row.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getItem_Type must be non-null. An RGT entry falls through with no action, and so
                // does any entry when MainActivity.fm is null.
                if(!userLog.get(position).getItem_Type().equalsIgnoreCase("RGT")) {
                    BundleInfo bundleInfo = new BundleInfo(String.valueOf(userLog.get(position).getItem_Key_ID()), userLog.get(position).getItem_Thumb());
                    Bundle loadInfo = new Bundle();
                    loadInfo.putParcelable("BundleInfo", bundleInfo);

                    if (MainActivity.fm != null) {
                        FragmentTransaction ft = MainActivity.fm.beginTransaction();
                        Fragment fragment = new TopicDetailFragment();
                        fragment.setRetainInstance(false);
                        fragment.setArguments(loadInfo);
                        ft.replace(R.id.fragment_content, fragment, "TopicDetailFragment");
                        // The back stack entry lets the back button return to this log list.
                        ft.addToBackStack("TopicDetailFragment");
                        ft.commit();
                    }
                }

            }
        });

        return rowView;
    }
}
