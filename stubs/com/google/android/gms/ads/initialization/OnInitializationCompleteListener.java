package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob listener told when MobileAds.initialize has completed.
 */
public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus status);
}
