// Stand-in for the Google Mobile Ads SDK (AdMob) entry point: there is no ad server here, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
