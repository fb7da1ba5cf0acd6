package com.drariza.untils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariza.constants.appMessages;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the screens: fonts, messages, images and their cache folders, dates.
 */
public class Utils {

	private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	private static final int IMAGE_SIZE = 250;
	private static final Random random = new Random();

	/**
	 * No font file ships with the app, so the system typefaces are used.
	 */
	public enum FontStyle{
		LIGHT (Typeface.create("sans-serif-light", Typeface.NORMAL)),
		BOLD (Typeface.DEFAULT_BOLD);

		private Typeface tVal;

		FontStyle(Typeface value){
			tVal = value;
		}

		public Typeface getVal(){
			return this.tVal;
		}
	};

	/**
	 * On-disk image folders under /Android/data/<package>/cached/, one per constant.
	 */
	public enum CachedFolder{
		THUMB (0, "thumb"),
		LARGE (1, "large"),
		ADS (2, "ads");

		private int iIndex;
		private String sFolder;

		CachedFolder(int index, String folder){
			iIndex = index;
			sFolder = folder;
		}

		public int getIndex(){
			return this.iIndex;
		}
	};

	private static File getCachedFolder(int index){
		File root = new File(Environment.getExternalStorageDirectory(), "Android/data/com.drariza.learningEnglish/cached");
		for (CachedFolder f : CachedFolder.values()) {
			if (f.getIndex() == index) {
				return new File(root, f.sFolder);
			}
		}
		return root;
	}

	public static void createCachedFolder(){
		for (CachedFolder f : CachedFolder.values()) {
			getCachedFolder(f.getIndex()).mkdirs();
		}
	}

	/**
	 * Sets the typeface on the view, or on every text view inside a container.
	 */
	public static void getChangeFont(View v, Context c, Typeface tf){
		if (v instanceof TextView) {
			((TextView) v).setTypeface(tf);
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				getChangeFont(vg.getChildAt(i), c, tf);
			}
		}
	}

	public static void setLoadingLayoutFont(ILoadingLayout proxy, Context c){
		proxy.setTextTypeface(FontStyle.LIGHT.getVal());
	}

	/**
	 * Shows the message in a dialog. A page hosted in MainActivity shows it on its parent's window.
	 */
	public static void showErrorMessage(Context c, String msg){
		if (c instanceof Activity && ((Activity) c).getParent() != null) {
			c = ((Activity) c).getParent();
		}
		new AlertDialog.Builder(c).setMessage(msg).setPositiveButton("OK", null).show();
	}

	public static void showErrorUnexpected(Context c){
		showErrorMessage(c, appMessages.ERROR_OTHER);
	}

	public static boolean isConnectionAvailable(Context c){
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static boolean isValidEmail(String s){
		return Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/**
	 * Returns img as it is when it is an absolute URL, otherwise domain + img.
	 */
	public static String CheckImageURL(String domain, String img){
		if (img.regionMatches(true, 0, "http://", 0, 7) || img.regionMatches(true, 0, "https://", 0, 8)) {
			return img;
		}
		return domain + img;
	}

	/**
	 * Shows a remote image kept in a cache folder under its file name: the saved copy when there
	 * is one, else the download, which is then saved there.
	 */
	public static void showImage(int cachedFolder, String url, ImageView iv, ImageLoader loader, DisplayImageOptions opts){
		final File file = new File(getCachedFolder(cachedFolder), url.substring(url.lastIndexOf("/") + 1));
		if (file.isFile()) {
			loader.displayImage("file://" + file.getAbsolutePath(), iv, opts);
			return;
		}
		loader.displayImage(url, iv, opts, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap bmp) {
				new Thread() {
					public void run() {
						saveBitmap(bmp, file);
					}
				}.start();
			}
		});
	}

	public static void showImage(String url, ImageView iv, ImageLoader loader, DisplayImageOptions opts){
		loader.displayImage(url, iv, opts);
	}

	/**
	 * Shows a file of a cache folder, by its name.
	 */
	public static void showLocalImage(int cachedFolder, String fileName, ImageView iv, ImageLoader loader, DisplayImageOptions opts){
		loader.displayImage("file://" + new File(getCachedFolder(cachedFolder), fileName).getAbsolutePath(), iv, opts);
	}

	private static void saveBitmap(Bitmap bmp, File file){
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// the image is only not cached
			file.delete();
		}
	}

	/**
	 * Decodes a picture file down-sampled by powers of two, no side under IMAGE_SIZE.
	 */
	public static Bitmap decodeFile(String path){
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int scale = 1;
		while (o.outWidth / scale / 2 >= IMAGE_SIZE && o.outHeight / scale / 2 >= IMAGE_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight){
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/**
	 * A number from 0 to max - 1.
	 */
	public static int getRandomInRange(int max){
		return random.nextInt(max);
	}

	/**
	 * "Jan" to "Dec" gives 1 to 12, anything else 0.
	 */
	public static int convertMonthToInt(String mon){
		for (int i = 0; i < MONTHS.length; i++) {
			if (MONTHS[i].equalsIgnoreCase(mon)) {
				return i + 1;
			}
		}
		return 0;
	}

	public static String convertMonthToString(int m){
		return MONTHS[m - 1];
	}

	/**
	 * Date added of a saved item, shown in the lists, e.g. "19 May 2014, 08:40 PM".
	 */
	public static String getFormatDateTime(){
		return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date());
	}

	public static String getCurrentDateTime(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
