// Stand-in for Facebook Audience Network's banner view: a plain view that never fills; every load ends in onError (NO_FILL).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private boolean destroyed;

    /**
     * The placement id and ad size are ignored here; the SDK's banner loads that placement at that
     * size.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** Answers later on the main thread, as the SDK does; a destroyed view reports nothing. */
    public void loadAd(AdViewLoadConfig config) {
        if (config.listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) config.listener.onError(this, AdError.NO_FILL);
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
