/*
 * Holds static widget and playback state shared across the app: the pause flag, click counters,
 * the sound list and a play/pause Handler. Also checks whether a named service is running. These
 * mutable fields live as long as the process.
 */
package com.drariza.untils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.drariza.entities.SoundItem;

import java.util.ArrayList;

public class WidgetUtils {
	public static final String WIDGET_UPDATE_ACTION = "com.example.intent.action.UPDATE_WIDGET";
	public static final String WIDGET_UPDATE_MUSIC_ACTION = "com.example.intent.action.UPDATE_MUSIC_WIDGET";
	public static boolean SONG_PAUSED = true;
	public static int CLICK_COUNT = 0;
	public static int CLICK_CURRENT = 0;
	public static ArrayList<SoundItem> LIST_SOUND = new ArrayList<SoundItem>();
	public static Handler PLAY_PAUSE_HANDLER;

	public static boolean isServiceRunning(String serviceName, Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// Compares with the service's fully qualified class name, so serviceName must include
			// the package.
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
