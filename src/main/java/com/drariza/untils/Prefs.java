/*
 * Keeps a few UI and playback values in a separate private preferences file, prefhelper, reached
 * through the application singleton so callers need no Context. The sound list is stored as Gson
 * JSON text, and an empty string stands for no list, so setSoundList(null) followed by
 * getSoundList returns null.
 */
package com.drariza.untils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drariza.entities.ListSound;
import com.drariza.learningEnglish.UILApplication;
import com.google.gson.Gson;

public class Prefs {

	private static final String PREFERENCES_HELPER = "prefhelper";
	private static final String PREFERENCE_IMAGE_NAME = "pref.currentimagename";
	private static final String PREFERENCES_TEMPFOLDER = "pref.tempfolder";
	private static final String PREFERENCES_SOUND_LIST = "pref.soundlist";

	/**
	 * Calls getSharedPreferences on UILApplication.getInstance(), so a null instance there throws
	 * before any value is read or written.
	 */
	private static SharedPreferences getPrefs() {
		return UILApplication.getInstance().getSharedPreferences(
				PREFERENCES_HELPER, Context.MODE_PRIVATE);
	}

	public static String getCurrentImageName() {
		return getPrefs().getString(PREFERENCE_IMAGE_NAME, null);
	}

	public static void setCurrentImageName(String value) {
		getPrefs().edit().putString(PREFERENCE_IMAGE_NAME, value).commit();
	}

	public static boolean getTempFolder() {
		return getPrefs().getBoolean(PREFERENCES_TEMPFOLDER, false);
	}

	public static void setTempFolder(boolean value) {
		getPrefs().edit().putBoolean(PREFERENCES_TEMPFOLDER, value).commit();
	}

	public static void setSoundList(ListSound soundList) {
		if (soundList != null) {
			Gson gson = new Gson();
			String jsonSoundList = gson.toJson(soundList);
			getPrefs().edit().putString(PREFERENCES_SOUND_LIST, jsonSoundList)
					.commit();
		} else {
			getPrefs().edit().putString(PREFERENCES_SOUND_LIST, "").commit();
		}
	}

	public static ListSound getSoundList() {
		ListSound soundList = null;
		String jsonSoundList = getPrefs().getString(PREFERENCES_SOUND_LIST, "");
		if (!jsonSoundList.equalsIgnoreCase("")) {
			Gson gson = new Gson();
			// Any non-empty stored text is parsed as a ListSound, and text that is not valid JSON
			// makes Gson throw.
			soundList = gson.fromJson(jsonSoundList, ListSound.class);
		}
		return soundList;
	}
}
