package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the AdMob callback that receives the outcome of InterstitialAd.load.
 */
public abstract class InterstitialAdLoadCallback {

	public void onAdLoaded(InterstitialAd interstitialAd) {
	}

	public void onAdFailedToLoad(LoadAdError loadAdError) {
	}
}
