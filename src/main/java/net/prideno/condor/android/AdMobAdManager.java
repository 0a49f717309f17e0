/*
 * Loads one interstitial ad through the Google Mobile Ads SDK when constructed and shows it when
 * the game asks. The constructor initializes the SDK and starts an asynchronous load. The load
 * callback stores the ad in mInterstitialAd, which the full-screen callbacks and
 * showInterstitialAd also read or clear. Once the ad has been shown the field is cleared and
 * nothing here loads another, so later show calls only log an error.
 */
package net.prideno.condor.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import net.prideno.condor.Condor;
import net.prideno.condor.utils.AdManager;

public class AdMobAdManager implements AdManager {

    public final Activity context;

    public AdMobAdManager(Context context) {
        // The cast means the constructor accepts only an Activity; any other Context throws
        // ClassCastException, and showing the ad and runOnUiThread both need the Activity.
        this.context = (Activity) context;
        MobileAds.initialize(context, initializationStatus -> {});
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load finishes later on a callback, so mInterstitialAd stays null until onAdLoaded
        // runs.
        InterstitialAd.load(context,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Condor.error(loadAdError.getMessage());
                        // This class makes no further load attempt after a failure.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Condor.debug("The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Condor.debug("The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Condor.debug("The ad was shown.");
                            }
                        });
                        Condor.debug("Ad loaded");
                    }
                });
    }

    /**
     * Shared between the SDK callbacks and the UI-thread task in showInterstitialAd; null means no
     * ad is ready or the loaded one was already shown.
     */
    public InterstitialAd mInterstitialAd;

    @Override
    public void showInterstitialAd() {
        try {
            // The null check and show run in the same UI-thread task, because showing must happen
            // on the UI thread.
            context.runOnUiThread(() -> {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(context);
                } else {
                    Condor.error("The interstitial ad wasn't ready yet.");
                }
            });
        } catch (Exception e) {
            // Failures from posting the task are only printed; the game carries on without an ad.
            e.printStackTrace();
        }
    }
}
