package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob error handed to a load callback when no ad could be loaded.
 */
public class LoadAdError extends AdError {

	public LoadAdError(String message) {
		super(message);
	}
}
