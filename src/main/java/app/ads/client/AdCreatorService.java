/*
 * Binder interface of a factory that builds remote ad objects such as ad managers, loader builders
 * and overlays. Every call takes a wrapped object, and most also take an adapter creator and an
 * int. createAdOverlay takes only the wrapper, which OverlayAdLoader fills with the wrapped
 * activity.
 */
package app.ads.client;

import dynamic.ObjectWrapper;
import ipc.AdOverlay;
import ipc.AdapterCreator;
import ipc.NativeAdLoader;

import android.os.IInterface;

public interface AdCreatorService extends IInterface {
	AdManager createAdManager( ObjectWrapper iObjectWrapper, AdSizeParcel adSizeParcel, String str, AdapterCreator adapterCreator, int i) ;

	AdLoaderBuilder createAdLoaderBuilder( ObjectWrapper iObjectWrapper, AdapterCreator adapterCreator, int i) ;

	OverlayCreator createAdOverlayCreator( ObjectWrapper iObjectWrapper, int i) ;

	NativeAdLoader createNativeAdLoader( ObjectWrapper iObjectWrapper, AdapterCreator adapterCreator, int i) ;

	InterstitialAdManager createInterstitialAdManager( ObjectWrapper iObjectWrapper, String str, AdapterCreator adapterCreator, int i) ;

	AdOverlay createAdOverlay( ObjectWrapper iObjectWrapper) ;

	 AdManager createSearchAdManager( ObjectWrapper iObjectWrapper, AdSizeParcel adSizeParcel, String str, AdapterCreator adapterCreator, int i) ;

	 AdManager createRewardedAdManager( ObjectWrapper iObjectWrapper, AdSizeParcel adSizeParcel, String str, int i) ;
}
