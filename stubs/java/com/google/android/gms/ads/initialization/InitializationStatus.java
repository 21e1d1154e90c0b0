package com.google.android.gms.ads.initialization;

/** Stand-in for the ad service's SDK: the state handed to OnInitializationCompleteListener. */
public interface InitializationStatus {
}
