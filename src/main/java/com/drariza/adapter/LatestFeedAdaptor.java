/*
 * Feeds a ListView with UserLog entries, one row per entry showing a description, a date text and
 * a thumbnail over alternating background shades. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, then rebinds the entry at that position and attaches a fresh
 * click listener. A click builds a BundleInfo from the entry and, when MainActivity.fm is set,
 * swaps a fragment into R.id.fragment_content and adds it to the back stack. Entries typed RGT
 * (any case) open UserProfileViewFragment with only the key id, and all others open
 * TopicDetailFragment with the key id and thumbnail.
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
import com.drariza.fragments.UserProfileViewFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LatestFeedAdaptor extends BaseAdapter
{
    Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so later changes the caller makes to this list reach getCount
     * and getView directly.
     */
    private List<UserLog> userLog;
    int width;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private String mainAppDomain;

    public LatestFeedAdaptor(Context context, List<UserLog> userLog, String mainAppDomain)
    {
        this.userLog = userLog;
        inflater = LayoutInflater.from(context);
        this.mainAppDomain = mainAppDomain;
        this.context = context;

        //Init Universal Image Loader------
        imageLoader =  ImageLoader.getInstance();
        // One option set serves every row: the stub drawable is used while loading, for an empty
        // URI and when loading fails.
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
     * Returns the position itself, boxed as an Integer, not the UserLog; callers must look the
     * entry up in the list themselves.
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
     * Caches a row's child views so recycled rows skip findViewById; tvTitle and tvDate are bound
     * to the layout's tvDesc and tvStatus ids.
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
        // holder in its tag; a recycled row already carries all three.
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
        // The shade is set on every bind, not only on inflation, because a recycled row may come
        // from the other parity; e.g. position 4 gets 233,232,232 and position 5 gets 216,216,216.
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
        // The listener is replaced on each bind, so a recycled row opens the entry at its current
        // position, captured through the final parameter.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getItem_Type must be non-null here; the comparison ignores case, so "rgt" also
                // takes the profile branch.
                if(!userLog.get(position).getItem_Type().equalsIgnoreCase("RGT")) {
                    BundleInfo bundleInfo = new BundleInfo(String.valueOf(userLog.get(position).getItem_Key_ID()), userLog.get(position).getItem_Thumb());
                    Bundle loadInfo = new Bundle();
                    loadInfo.putParcelable("BundleInfo", bundleInfo);

                    // When MainActivity.fm is null the click has no effect.
                    if (MainActivity.fm != null) {
                        FragmentTransaction ft = MainActivity.fm.beginTransaction();
                        Fragment fragment = new TopicDetailFragment();
                        fragment.setRetainInstance(false);
                        fragment.setArguments(loadInfo);
                        ft.replace(R.id.fragment_content, fragment, "TopicDetailFragment");
                        // The back stack entry lets the back button return to this list.
                        ft.addToBackStack("TopicDetailFragment");
                        ft.commit();
                    }
                }
                else {
                    // Profile entries pass only the key id, with no thumbnail.
                    BundleInfo bundleInfo = new BundleInfo(String.valueOf(userLog.get(position).getItem_Key_ID()));
                    Bundle loadInfo = new Bundle();
                    loadInfo.putParcelable("BundleInfo", bundleInfo);
                        if (MainActivity.fm != null) {
                            FragmentTransaction ft = MainActivity.fm.beginTransaction();
                            Fragment fragment = new UserProfileViewFragment();
                            fragment.setRetainInstance(false);
                            fragment.setArguments(loadInfo);
                            ft.replace(R.id.fragment_content, fragment, "UserProfileViewFragment");
                            ft.addToBackStack("UserProfileViewFragment");
                            ft.commit();
                        }
                }
            }
        });

        return rowView;
    }
}
