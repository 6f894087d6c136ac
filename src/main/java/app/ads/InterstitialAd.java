/*
 * Checks that all four load arguments are non-null and that the call is on the main thread,
 * initializes the ads layer, then loads an interstitial ad. When both the ads-side flag and the
 * client feature flag allow it, the load runs as a LoadAdTask on a background executor; otherwise
 * it runs directly on the calling thread. Subclasses provide the loaded ad's display: a content
 * callback, immersive mode and show.
 */
package app.ads;

import ads.api.AdContentCallback;
import ads.api.AdRequest;
import ads.common.Preconditions;
import ads.ipc.AdFlags;
import ads.ipc.AdRequestLoader;
import ads.ipc.AdsInitializer;
import ads.util.BackgroundExecutor;

import android.app.Activity;
import android.content.Context;

import app.ads.client.FeatureFlags;

public abstract class InterstitialAd {
    public static void load(
            final Context context,
            final String adUnitId,
            final AdRequest adRequest,
            final InterstitialAdLoadCallback callback) {
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.");
        Preconditions.checkNotNull(callback, "LoadCallback cannot be null.");
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        AdsInitializer.initialize(context);
        // both flags must allow loading off the main thread
        if ((Boolean) AdFlags.backgroundLoading.get()
                && (Boolean) FeatureFlags.getInstance().get(AdsInitializer.interstitialBackgroundLoad)) {
            // The task carries the same four arguments, so both paths issue the same
            // AdRequestLoader request.
            BackgroundExecutor.executor.execute(
                    new LoadAdTask(context, adUnitId, adRequest, callback));
        } else {
            new AdRequestLoader(context, adUnitId).load(adRequest.getRequestData(), callback);
        }
    }

    public abstract void setFullScreenContentCallback(AdContentCallback fullScreenContentCallback);

    public abstract void setImmersiveMode(boolean immersive);

    public abstract void show(Activity activity);
}
