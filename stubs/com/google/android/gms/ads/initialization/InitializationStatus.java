package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob initialisation status handed to OnInitializationCompleteListener; it
 * carries nothing here.
 */
public interface InitializationStatus {
}
