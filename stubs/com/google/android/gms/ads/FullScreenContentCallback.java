package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob callback told what becomes of a full-screen ad once shown.
 */
public abstract class FullScreenContentCallback {

	public void onAdShowedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}

	public void onAdDismissedFullScreenContent() {
	}
}
