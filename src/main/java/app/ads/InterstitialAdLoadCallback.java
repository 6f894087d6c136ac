/*
 * Fixes the generic ad load callback's type to InterstitialAd, so load results are typed as
 * interstitial ads.
 */
package app.ads;

import ads.api.AdCallback;

public abstract class InterstitialAdLoadCallback extends AdCallback<InterstitialAd> {
}
