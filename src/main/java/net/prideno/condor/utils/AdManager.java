/*
 * Lets game code ask the platform to show an interstitial ad.
 */
package net.prideno.condor.utils;

public interface AdManager {
	public void showInterstitialAd();
}
