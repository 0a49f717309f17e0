package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for an AdMob interstitial ad: every load delivers one
 * ad on the main thread, and showing it reports it shown, then dismissed, as if the user closed it.
 */
public class InterstitialAd {

	private FullScreenContentCallback fullScreenContentCallback;

	public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		fullScreenContentCallback = callback;
	}

	public void show(Activity activity) {
		fullScreenContentCallback.onAdShowedFullScreenContent();
		fullScreenContentCallback.onAdDismissedFullScreenContent();
	}
}
