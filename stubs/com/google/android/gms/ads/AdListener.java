// Stand-in for the Google Mobile Ads SDK (AdMob) banner listener: no-op callbacks to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
