package com.drariza.learningEnglish;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application class: keeps the instance for code without a context (Prefs) and sets up
 * Universal Image Loader once for every screen.
 */
public class UILApplication extends Application {

	private static UILApplication instance;

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
