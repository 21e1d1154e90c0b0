package com.google.android.gms.ads.initialization;

/** Stand-in for the ad service's SDK. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
