// Stand-in for the Google Mobile Ads SDK (AdMob) load error, given to onAdFailedToLoad.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
