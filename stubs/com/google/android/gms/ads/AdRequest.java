package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob ad request; the stand-in service needs nothing from it.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
