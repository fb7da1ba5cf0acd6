/*
 * Keeps a home-screen widget cycling through the shared sound list in WidgetUtils. A handler
 * runnable reschedules itself every 30 seconds; each run downloads the current item's image on a
 * new thread and pushes the title, description, image and button intents to the widget. A
 * background thread started by onStartCommand refreshes the list from the server every ten
 * minutes. The reply, process 33 in jsonCallback, is stored in Prefs and WidgetUtils.LIST_SOUND.
 * The static WidgetUtils.CLICK_COUNT index ties the widget's Next button to the item shown.
 */
package com.drariza.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.entities.ListSound;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Prefs;
import com.drariza.untils.Utils;
import com.drariza.untils.WidgetUtils;
import com.drariza.widgets.MyWidgetProvider;
import com.squareup.picasso.Target;

import java.io.InputStream;
import java.net.URL;

public class MusicService extends Service implements JsonCallback {
	/**
	 * Static, so it is shared across instances. onDestroy clears it, which stops further list
	 * fetches.
	 */
	public static boolean isRunning = true;
	private Handler handler = new Handler();
	/**
	 * Interval between widget redraws: 30 seconds.
	 */
	private final long DELAY = 1000 * 30;
	Bitmap bitmap = null;

	static Target targetbitmap;
	/** The ten-minute list fetch; one for the service, ended in onDestroy. */
	private Thread mThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		isRunning = true;
		// Running the runnable once draws the widget immediately and schedules the 30-second cycle
		// that onDestroy removes.
		runnable.run();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		try {
			// Connectivity is checked once, so isOnline never changes inside the loop. isRunning
			// only gates each fetch; the loop runs until onDestroy interrupts it. A later start
			// command keeps the running loop.
			final boolean isOnline = Utils.isConnectionAvailable(this);
			if (isOnline && mThread == null) {
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (true) {
							try {
								Thread.sleep(10 * 60 * 1000);
							} catch (Exception e) {
								return;
							}
							if (isOnline && isRunning) {
								try {
									loadNew(getApplicationContext());
								} catch (Exception e) {
								}
							}
						}
					}
				});
				mThread.start();
			} else if (!isOnline) {
				Toast.makeText(this, getString(R.string.alert_no_connection),
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public static PendingIntent buildButtonPendingIntent(Context context) {
		// Building the Next intent advances the shared index, so each call moves the widget one
		// item on. Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent.
		WidgetUtils.CLICK_COUNT++;
		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void loadNew(Context context) {
		new DownloadAsyncTask(context,
				"api/v2/content/getCategoriesWidget", 33,
				MusicService.this, false, DownloadAsyncTask.HTTP_VERB.GET.getVal(), null, null);

	}

	@Override
	public void onDestroy() {
		isRunning = false;
		handler.removeCallbacks(runnable);
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}

	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		// Records which index this drawing shows.
		WidgetUtils.CLICK_CURRENT = WidgetUtils.CLICK_COUNT;
		remoteViews.setTextViewText(R.id.title, getTitle());

		remoteViews.setTextViewText(R.id.desc, getDesc());

		remoteViews.setImageViewBitmap(R.id.ivContenInfor, bitmap);

		remoteViews.setOnClickPendingIntent(R.id.sync_button,
				MyWidgetProvider.buildButtonPendingIntent(context));

		// The views are pushed twice: first with the Next button intent, then again with the image
		// click intent added.
		MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
				remoteViews);
		remoteViews.setOnClickPendingIntent(R.id.ivContenInfor,
				MyWidgetProvider.buildButtonPendingIntentMusic(context));
		MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(),
				remoteViews);
	}

	private static CharSequence getDesc() {
		// Wraps the index, e.g. with 5 sounds, index 5 becomes 0; the list must not be empty.
		if (WidgetUtils.CLICK_COUNT >= WidgetUtils.LIST_SOUND.size()) {
			WidgetUtils.CLICK_COUNT = 0;
		}
		return WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_COUNT).getItem_DESC();
	}

	private static CharSequence getTitle() {
		if (WidgetUtils.CLICK_COUNT >= WidgetUtils.LIST_SOUND.size()) {
			WidgetUtils.CLICK_COUNT = 0;
		}
		return "("
				+ WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_COUNT).getCat_name()
				+ ")" + " - "
				+ WidgetUtils.LIST_SOUND.get(WidgetUtils.CLICK_COUNT).getItem_name();
	}

	/**
	 * Any failure returns null, and the caller then skips the widget update.
	 */
	private static Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		try {
			URL mUrl = new URL(url);
			InputStream in = (InputStream) mUrl.getContent();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, DELAY);
			// CLICK_COUNT already names the next item: building the widget's Next intent advanced it.
			if (WidgetUtils.LIST_SOUND.size() != 0) {
				if (WidgetUtils.CLICK_COUNT >= WidgetUtils.LIST_SOUND.size()) {
					WidgetUtils.CLICK_COUNT = 0;
				}
				final String url = WidgetUtils.LIST_SOUND
						.get(WidgetUtils.CLICK_COUNT).getItem_image();
				Thread imageThread = new Thread() {
					@Override
					public void run() {
						// Downloads off the main thread into the bitmap field that
						// updateWidgetPictureAndButtonListener reads.
						bitmap = getBitmapFromUrl(url);
						if (bitmap != null) {
							updateWidgetPictureAndButtonListener(getApplicationContext());
						}
					}
				};
				imageThread.start();
			}
		}
	};

	@Override
	public void jsonCallback(Object data, int processID, int index) {
		if (processID == 33) {
			if (data != null) {
				ListSound list = (ListSound) data;
				// An empty reply keeps the previous list in both Prefs and WidgetUtils.
				if (list.getListSound().size() != 0) {
					Prefs.setSoundList(list);
					WidgetUtils.LIST_SOUND = list.getListSound();
				}
			}
		}

	}

	@Override
	public void jsonError(String errorMsg, int processID) {

	}
}
