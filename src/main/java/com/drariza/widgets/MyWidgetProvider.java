/*
 * Acts as the widget provider and draws the first item when the widget is updated by the system.
 * onUpdate starts MusicService, prepares a Picasso target and loads the list the same way the
 * intent receiver does. Once the image for the item at startIndex arrives, it pushes the title,
 * description, picture and the two click intents. The static helpers for building those intents
 * and pushing RemoteViews are shared with MyWidgetIntentReceiver. That receiver handles later taps
 * through the WIDGET_UPDATE_ACTION and WIDGET_UPDATE_MUSIC_ACTION broadcasts.
 */
package com.drariza.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.ListSound;
import com.drariza.learningEnglish.R;
import com.drariza.service.MusicService;
import com.drariza.untils.Prefs;
import com.drariza.untils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyWidgetProvider extends AppWidgetProvider implements JsonCallback {

    /**
     * Static for the same reason as in the receiver: Picasso keeps targets only weakly.
     */
    static Target targetbitmap;
    Bitmap bitmap = null;
    /**
     * Index of the item shown on a system update, also used to reset CLICK_COUNT when the first
     * widget is enabled.
     */
    static int startIndex = 0;
    /**
     * Held so jsonCallback can start the image load without a Context argument.
     */
    Context contextBit;

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        contextBit =  context;
        Intent i = new Intent(context, MusicService.class);
        // The music service runs alongside the widget and is stopped in onDisabled.
        context.startService(i);
        targetbitmap = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                bitmap = loadedBitmap;
                // Get the layout for the App Widget and attach an on-click listener
                // to the button
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                // The music tap opens the item shown here, so CLICK_CURRENT must match startIndex.
                WidgetUtils.CLICK_CURRENT = startIndex;
                views.setTextViewText(R.id.title, getTitle());
                views.setTextViewText(R.id.desc, getDesc());
                views.setImageViewBitmap(R.id.ivContenInfor, bitmap);

                // Also advances CLICK_COUNT, so the first tap moves past the item shown.
                views.setOnClickPendingIntent(R.id.sync_button, buildButtonPendingIntent(context));

                pushWidgetUpdate(context, views);

                views.setOnClickPendingIntent(R.id.ivContenInfor, buildButtonPendingIntentMusic(context));

                // The second push includes both click intents, because RemoteViews keep earlier
                // actions.
                pushWidgetUpdate(context, views);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {


            }

        };

        getList(context);


    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget instance is removed.
        context.stopService(new Intent(context, MusicService.class));
    }


    @Override
    public void onEnabled(Context context) {
        // Called when the first instance is added, so cycling starts at startIndex.
        WidgetUtils.CLICK_COUNT = startIndex;
    }


    public static PendingIntent buildButtonPendingIntent(Context context) {
        // Incremented on every call, which is once per redraw. The count then points at the item
        // the next tap will show.
        ++WidgetUtils.CLICK_COUNT;
        // initiate widget update request
        Intent intent = new Intent();
        intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
        // Both intents use request code 0 but have different actions, so they stay separate
        // PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent buildButtonPendingIntentMusic(Context context) {

        Intent intent = new Intent();
        intent.setAction(WidgetUtils.WIDGET_UPDATE_MUSIC_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static CharSequence getDesc() {
        // No wrap check here, so startIndex must be within the list bounds.
        return WidgetUtils.LIST_SOUND.get(startIndex).getItem_DESC();
    }

    private static CharSequence getTitle() {
        return "(" + WidgetUtils.LIST_SOUND.get(startIndex).getCat_name() + ") - " + WidgetUtils.LIST_SOUND.get(startIndex).getItem_name();
    }



    /**
     * Loads the startIndex item's image into targetbitmap. An empty list or a null URL means no
     * update.
     */
    private static void getBitmap(Context context){
        final String image_url;

        if (WidgetUtils.LIST_SOUND.size() > 0) {
            // Unlike the receiver's getBitmap, startIndex is not range-checked against the list.
            image_url = WidgetUtils.LIST_SOUND.get(startIndex).getItem_image();
        }else{
            image_url = null;
        }
        if (image_url != null) {
            Picasso.with(context).load(image_url).error(R.drawable.ic_launcher).into(targetbitmap);
        }
    }

    private void loadNew(Context context){
        // Same request as the receiver's; id 33 is matched in jsonCallback.
        new DownloadAsyncTask(context,
                "api/v2/content/getCategoriesWidget", 33, this, false, DownloadAsyncTask.HTTP_VERB.GET.getVal(),
                null, null);
    }
    /**
     * Uses memory first, then Prefs, then the network, and each path ends in getBitmap or
     * jsonCallback.
     */
    private void getList(Context context){
        if (WidgetUtils.LIST_SOUND.size() == 0) {
            if (Prefs.getSoundList() != null) {
                WidgetUtils.LIST_SOUND = Prefs.getSoundList().getListSound();
                getBitmap(context);
            }else {
                loadNew(context);
            }
        } else {
            getBitmap(context);
        }
    }

    /**
     * Applies the views to every instance of this provider at once.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, MyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    @Override
    public void jsonCallback(Object data, int processID, int index) {
        if(processID == 33){
            if (data != null) {
                ListSound soundlist = (ListSound) data;
                // Empty lists are not cached, so a later update will fetch again.
                if(soundlist.getListSound().size() != 0){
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
