package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob error, as handed to the ad callbacks.
 */
public class AdError {

	private final String message;

	public AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
