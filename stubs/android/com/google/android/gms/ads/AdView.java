/*
 * loadAd here never fails and needs no ad size or unit id, whereas the Play services AdView throws
 * IllegalStateException when either is unset.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Google Play services ads (not served here): a placeholder banner. A requested ad
 * loads at once (onAdLoaded on the main thread); a click on a loaded banner reports onAdOpened.
 */
public class AdView extends TextView {
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Advertisement");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loaded && adListener != null) {
					adListener.onAdOpened();
				}
			}
		});
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void destroy() {
		loaded = false;
	}
}
