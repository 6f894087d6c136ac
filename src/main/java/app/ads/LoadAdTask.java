/*
 * Carries the load arguments captured on the main thread onto a background executor, where run
 * performs the same AdRequestLoader load that the direct path uses.
 */
package app.ads;

import ads.api.AdRequest;
import ads.ipc.AdRequestLoader;
import ads.ipc.ErrorReporter;

import android.content.Context;

public final class LoadAdTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final InterstitialAdLoadCallback callback;

    public LoadAdTask(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequest adRequest = this.adRequest;
        InterstitialAdLoadCallback interstitialAdLoadCallback = this.callback;
        try {
            new AdRequestLoader(context, adUnitId).load(adRequest.getRequestData(), interstitialAdLoadCallback);
        } catch (IllegalStateException e) {
            ErrorReporter.forContext(context).report(e, "InterstitialAd.load");
        }
    }
}
