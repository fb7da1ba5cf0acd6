/*
 * Lists downloaded Topic items with a delete button on each row, and handles the delete
 * confirmation itself as a PopupCallback. A delete click records the row in deletePosition and
 * opens a DialogConfirm tagged with process id 5. popUpCallback later uses that stored position to
 * remove the topic from LocalDatabase, delete its image file under the app's userData folder, drop
 * it from the list and refresh. Thumbnails come from the server or from local storage depending on
 * the stored path, and a row click opens TopicDetailOffFragment for the topic id.
 */
package com.drariza.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariza.connection.PopupCallback;
import com.drariza.dialog.DialogConfirm;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.Topic;
import com.drariza.fragments.TopicDetailOffFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class TopicDownloadAdaptor extends BaseAdapter implements PopupCallback
{
    private LayoutInflater inflater;
    private List<Topic> topicInfo;
    int width;//device width
    private String mainAppDomain;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Points to this adaptor so the dialog's answer comes back to popUpCallback here; inside the
     * anonymous listener, "this" would be the listener instead.
     */
    PopupCallback popupCallback;
    Context context;
    /**
     * Created per adaptor from the constructor's context and used only on the delete path.
     */
    LocalDatabase db = null;
    /**
     * Shared between the delete button and popUpCallback, and only the last clicked row is
     * remembered. A second delete click before the dialog is answered changes which topic a "Yes"
     * removes.
     */
    int deletePosition;
    Boolean isDelete;
    /**
     * Filled in by the constructor as external storage + /Android/data/<package>/userData/; the
     * trailing slash lets a bare file name be appended.
     */
    String extStorageDirectory = "";
    public TopicDownloadAdaptor(Context context, List<Topic> topicInfo, String mainAppDomain, DisplayMetrics displaymetrics, Boolean isDelete)
    {
        this.topicInfo = topicInfo;
        inflater = LayoutInflater.from(context);
        width = displaymetrics.widthPixels;
        this.mainAppDomain = mainAppDomain;
        this.isDelete = isDelete;
        //initialize image loader object
        imageLoader =  ImageLoader.getInstance();
        popupCallback = this;
        this.context = context;
        db = new LocalDatabase(context);

        //Init data folder
        extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+context.getPackageName()+"/userData/";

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
     * Returns the position boxed as an Integer, not the Topic.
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
        public Button btnDelete;
    }

    /**
     * Runs when a dialog answers. Only process id 5 with data whose text parses to 1 deletes
     * anything, and the parse sits outside the try, so data must be numeric text. Inside the try,
     * the database row goes first, then the file, then the list entry; both index reads come
     * before remove, because removal shifts later items down. If the database call throws, the
     * list stays unchanged.
     */
    public void popUpCallback(Object data, int processID, Object obj, int num, int index)
    {
        if(processID == 5 && Integer.parseInt(data.toString())==1) {
            try {
                // the list position from the last delete click
                db.deleteTopic(topicInfo.get(deletePosition).getITEM_ID());
                //Delete the image of the deleted topic
                File file = new File(extStorageDirectory + topicInfo.get(deletePosition).getITEM_IMAGE());
                // File.delete returns false rather than throwing when the file is absent, so a
                // missing image does not stop the list update.
                file.delete();
                topicInfo.remove(deletePosition);
                // Redraws the list, so every visible row rebinds its listeners to the positions of
                // the shifted items.
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        ViewHolder holder;
        // Only a freshly inflated row is sized to a width/2 square, given alpha 150 and tagged
        // with its holder.
        if (rowView == null)
        {
            rowView = inflater.inflate(R.layout.activity_my_topic_item, parent, false);
            holder = new ViewHolder();
            holder.llContainer = (LinearLayout) rowView.findViewById(R.id.llContainer);
            holder.ivThumb = (ImageView) rowView.findViewById(R.id.ivThumb);
            holder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            holder.btnDelete = (Button)rowView.findViewById(R.id.btnDelete);
            RelativeLayout.LayoutParams paramsThumb = new RelativeLayout.LayoutParams(width/2, width/2);
            holder.ivThumb.setLayoutParams(paramsThumb);
            holder.llContainer.getBackground().setAlpha(150);
            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tvTitle.setText(topicInfo.get(position).getITEM_NAME());
        holder.tvDate.setText(topicInfo.get(position).getITEM_DATE());
        // Example: "img/t.jpg" has its last slash at index 3, so it loads from mainAppDomain
        // through the thumb cache. "t.jpg" gives -1 and "/t.jpg" gives 0, and both are treated as
        // local file names.
        if(topicInfo.get(position).getITEM_THUMB().lastIndexOf("/")>0)
            Utils.showImage(Utils.CachedFolder.THUMB.getIndex(), mainAppDomain+topicInfo.get(position).getITEM_THUMB(), holder.ivThumb, imageLoader, options);
        else{

            try {
                // A failure while loading a local thumb is printed and does not abort binding the
                // row.
                Utils.showLocalImage(Utils.CachedFolder.THUMB.getIndex(), topicInfo.get(position).getITEM_THUMB(), holder.ivThumb, imageLoader, options);
            }catch(Exception ex){ex.printStackTrace();}
        }

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ask for confirm before delete
                deletePosition = position;
                // The position is stored before the dialog opens so popUpCallback knows which row
                // to delete; 5 is the process id popUpCallback checks for.
                DialogConfirm dialogConfirm =  new DialogConfirm(context, "Delete topic", "Are you sure you want to delete \""+topicInfo.get(position).getITEM_NAME()+"\"?", "No", "Yes", 5, popupCallback);
                dialogConfirm.show();
            }
        });

        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the id is passed; the offline detail fragment gets no thumbnail.
                BundleInfo bundleInfo = new BundleInfo(String.valueOf(topicInfo.get(position).getITEM_ID()));
                Bundle loadInfo = new Bundle();
                loadInfo.putParcelable("BundleInfo", bundleInfo);
                // If MainActivity.fm is null, the click does nothing.
                if (MainActivity.fm != null)
                {
                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                    Fragment fragment = new TopicDetailOffFragment();
                    fragment.setRetainInstance(false);
                    fragment.setArguments(loadInfo);
                    ft.replace(R.id.fragment_content, fragment, "TopicDetailOffFragment");
                    ft.addToBackStack("TopicDetailOffFragment");
                    ft.commit();
                }
            }

        });
        return rowView;
    }
}
