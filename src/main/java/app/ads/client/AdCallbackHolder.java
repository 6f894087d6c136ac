/*
 * Collects ad loader settings but acts only on the listener: each other setter discards its
 * argument, and both newLiteVersionCallback and buildAdLoader return a new LiteVersionCallback
 * bound to this holder. When such a loader is asked to load, it posts an AdFailedNotifier. That
 * notifier reads the listener back through getListener when it runs and reports the failure to it.
 */
package app.ads.client;

import ipc.AdViewLoadedListener;
import ads.ipc.ContentAdLoadedListener;
import ads.ipc.ExtrasParcel;
import ipc.FormatAdLoadedListener;
import ipc.NativeAdLoadedListener;
import ipc.SizedAdViewLoadedListener;
import ipc.TemplateAdLoadedListener;
import ipc.TemplateClickListener;
import ipc.VideoAdLoadedListener;

import options.AdViewOptions;
import options.NativeAdOptions;

// Builder that ignores every option and only keeps the listener to report load failures.
public final class AdCallbackHolder extends AdLoaderBuilderStub {
	/**
	 * Null until setListener is called; while it is null, AdFailedNotifier skips the notification.
	 */
	private AdListener listener;

	/**
	 * Static accessor that lets runnables in this package read the field when they run, so a
	 * listener set after the loader was built is still the one notified.
	 */
	static  AdListener getListener( AdCallbackHolder adCallbackHolder) {
		return adCallbackHolder.listener;
	}

	@Override
	public final void setListener( AdListener adListener) {
		this.listener = adListener;
	}

	public final AdLoader newLiteVersionCallback() {
		return new LiteVersionCallback(this);
	}

	@Override
	public final void setAdViewLoadedListener( AdViewLoadedListener adViewLoadedListener) {
	}

	@Override
	public final void setContentAdLoadedListener( ContentAdLoadedListener contentAdLoadedListener) {
	}

	@Override
	public final void setAdViewOptions( AdViewOptions adViewOptions) {
	}

	@Override
	public final void setSizedAdViewLoadedListener( SizedAdViewLoadedListener sizedAdViewLoadedListener, AdSizeParcel adSizeParcel) {
	}

	@Override
	public final void setNativeAdLoadedListener( NativeAdLoadedListener nativeAdLoadedListener) {
	}

	@Override
	public final void setNativeAdOptions( NativeAdOptions nativeAdOptions) {
	}

	@Override
	public final  AdLoader buildAdLoader() {
		return new LiteVersionCallback(this);
	}

	@Override
	public final void addTemplateListeners( String str,  TemplateAdLoadedListener templateAdLoadedListener,  TemplateClickListener templateClickListener) {
	}

	@Override
	public final void setCorrelationIdProvider( CorrelationIdProviderProxy correlationIdProviderProxy) {
	}

	@Override
	public final void setFormatAdLoadedListener( FormatAdLoadedListener formatAdLoadedListener) {
	}

	@Override
	public final void setExtras( ExtrasParcel extrasParcel) {
	}

	@Override
	public final void setVideoAdLoadedListener( VideoAdLoadedListener videoAdLoadedListener) {
	}
}
