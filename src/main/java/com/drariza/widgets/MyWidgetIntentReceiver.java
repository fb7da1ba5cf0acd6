/*
 * Keeps the home-screen widget cycling through a list of sound items and opens the app on the item
 * shown. A refresh broadcast makes sure the list is loaded, either from memory, from Prefs or from
 * a network request, then loads the current item's image with Picasso. Only when that image
 * arrives are the title, description, picture and both click intents pushed to the widget. The
 * position lives in shared static counters in WidgetUtils: CLICK_COUNT is the item to show next
 * and CLICK_CURRENT is the item on screen. A music broadcast opens SplashActivity for
 * CLICK_CURRENT.
 */
package com.drariza.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.ListSound;
import com.drariza.entities.NotificationInfo;
import com.drariza.learningEnglish.R;
import com.drariza.learningEnglish.SplashActivity;
import com.drariza.untils.Prefs;
import com.drariza.untils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyWidgetIntentReceiver extends BroadcastReceiver implements JsonCallback {

    /**
     * Static, so the target stays strongly reachable while Picasso, which holds targets weakly,
     * finishes the load.
     */
    static Target targetbitmap;
    Bitmap bitmap = null;
    /**
     * Kept for jsonCallback, which receives no Context but must start the image load.
     */
    Context contextBit;

    @Override
    public void onReceive(final Context context, Intent intent) {
        contextBit = context;
        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {
            // A fresh target per broadcast binds the image callback to this broadcast's context.
            targetbitmap = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                    bitmap = loadedBitmap;
                    // The widget is only redrawn once an image exists.
                    updateWidgetPictureAndButtonListener(context);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {


                }

            };

            // Starts the list, image and widget chain.
            getList(context);

        } else if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_MUSIC_ACTION)) {
            // A new process starts with an empty list; the list cached in Prefs is the one shown.
            if (WidgetUtils.LIST_SOUND.size() == 0 && Prefs.getSoundList() != null) {
                WidgetUtils.LIST_SOUND = Prefs.getSoundList().getListSound();
            }
            Bundle b = new Bundle();
            // Uses CLICK_CURRENT, the index last shown, because CLICK_COUNT has already been
            // advanced for the next tap.
            b.putSerializable("NotificationInfo", new NotificationInfo(WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_CURRENT).getItem_ID(), "", "tpc"));
            Intent notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtras(b);
            // Needed because the activity is started from a receiver, not from an activity.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notificationIntent);
        }
    }

    private void updateWidgetPictureAndButtonListener(Context context) {
        // RemoteViews used for setting the image and attach an onclick listener
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Record the shown index before the sync intent is built, since building it advances
        // CLICK_COUNT.
        WidgetUtils.CLICK_CURRENT = WidgetUtils.CLICK_COUNT;
        remoteViews.setTextViewText(R.id.title, getTitle());
        remoteViews.setTextViewText(R.id.desc, getDesc(context));
        remoteViews.setImageViewBitmap(R.id.ivContenInfor, bitmap);


        // Building this intent increments CLICK_COUNT. With 3 items and CLICK_COUNT 2, item 2 is
        // shown and the count becomes 3. The next tap's getBitmap wraps it to 0.
        remoteViews.setOnClickPendingIntent(R.id.sync_button, MyWidgetProvider
                .buildButtonPendingIntent(context));


        MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);

        // RemoteViews accumulate actions, so this second push carries both click intents.
        remoteViews.setOnClickPendingIntent(R.id.ivContenInfor, MyWidgetProvider
                .buildButtonPendingIntentMusic(context));
        MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }


    private String getDesc(Context context) {
        // Wraps past the end back to the first item.
        if (WidgetUtils.CLICK_COUNT >= WidgetUtils.LIST_SOUND.size()) {
            WidgetUtils.CLICK_COUNT = 0;
        }

        return WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_COUNT).getItem_DESC();
    }

    private String getTitle() {

        if (WidgetUtils.CLICK_COUNT >= WidgetUtils.LIST_SOUND.size()) {
            WidgetUtils.CLICK_COUNT = 0;
        }
        return "(" + WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_COUNT).getCat_name() + ") - " + WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_COUNT).getItem_name();
    }



    /**
     * Picks the image URL for CLICK_COUNT after wrapping it into range. It does nothing when the
     * list is empty, so no widget update happens then.
     */
    public static void getBitmap(Context context) {
        final String image_url;
        if(WidgetUtils.CLICK_COUNT  >= WidgetUtils.LIST_SOUND.size()){
            WidgetUtils.CLICK_COUNT = 0;
        }
        if (WidgetUtils.LIST_SOUND.size() > 0 && WidgetUtils.CLICK_COUNT < WidgetUtils.LIST_SOUND.size()) {
            image_url = WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_COUNT).getItem_image();
        }else{
            image_url = null;
        }
        if (image_url != null) {
            // On failure Picasso hands the error drawable to onBitmapFailed, which leaves the
            // widget unchanged.
            Picasso.with(context).load(image_url).error(R.drawable.ic_launcher).into(targetbitmap);
        }
    }

    private void loadNew(Context context) {
        // Request id 33 comes back in jsonCallback and marks this widget list request.
        new DownloadAsyncTask(context,
                "api/v2/content/getCategoriesWidget", 33, this, false, DownloadAsyncTask.HTTP_VERB.GET.getVal(),
                null, null);
    }

    /**
     * Tries the in-memory list first, then the copy cached in Prefs, and only then the network.
     */
    private void getList(Context context) {
        if (WidgetUtils.LIST_SOUND.size() == 0) {
            if (Prefs.getSoundList() != null) {
                WidgetUtils.LIST_SOUND = Prefs.getSoundList().getListSound();
                getBitmap(context);
            } else {
                loadNew(context);
            }
        } else {
            getBitmap(context);
        }
    }

    @Override
    public void jsonCallback(Object data, int processID, int index) {
        if (processID == 33) {
            if (data != null) {
                ListSound soundlist = (ListSound) data;
                // An empty reply is neither cached nor shown, so the next refresh asks the network
                // again.
                if (soundlist.getListSound().size() != 0) {
                    Prefs.setSoundList(soundlist);
                    WidgetUtils.LIST_SOUND = soundlist.getListSound();
                    getBitmap(contextBit);
                }
            }

        }
    }

    @Override
    public void jsonError(String errorMsg, int processID) {
    }

}
