/*
 * Binder-facing contract of a mediation adapter: lifecycle calls, a family of ad-load calls that
 * differ in which size, credentials, extras and listener they take, and getters that return
 * bundles, parcels or wrapped objects. MediationAdapterStub maps transaction codes onto these
 * methods, so each parameter order here matches the order in which that stub reads the incoming
 * parcel.
 */
package ads.ipc;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

import app.ads.client.AdRequestParcel;
import app.ads.client.AdSizeParcel;
import app.ads.client.ConfigParcel;
import wrapper.ObjectWrapper;

/**
 * IPC interface for com.google.android.gms.ads.internal.mediation.client.IMediationAdapter
 */
public interface MediationAdapter extends IInterface {
    void pause();

    void resume(ObjectWrapper context);

    void destroy();

    ObjectWrapper getContext();

    /**
     * Reached through transaction 11, which carries only the request and the ad unit id, with no
     * context or listener.
     */
    void loadAdFromRequest(AdRequestParcel request, String adUnitId);

    void loadAdWithCredentials(ObjectWrapper context, AdRequestParcel request, String adUnitId, String credentials, MediationAdapterListener listener);

    /**
     * Transaction 14; list holds the strings read with createStringArrayList after the listener
     * and the extras.
     */
    void loadAdWithExtras(ObjectWrapper context, AdRequestParcel request, String adUnitId, String credentials, MediationAdapterListener listener, ExtrasParcel extras, List list);

    void loadAdWithOptions(ObjectWrapper context, AdSizeParcel adSize, AdRequestParcel request, String adUnitId, String credentials, MediationAdapterListener listener);

    /**
     * Transaction 10; here the listener comes before the trailing string, the reverse of the loads
     * that take credentials.
     */
    void loadAdWithListener(ObjectWrapper context, AdRequestParcel request, String adUnitId, OnAdEventListener listener, String credentials);

    void loadAppOpenAd(ObjectWrapper context, AdRequestParcel request, String adUnitId, MediationAdapterListener listener);

    void loadBannerAd(ObjectWrapper context, AdSizeParcel adSize, AdRequestParcel request, String adUnitId, String credentials, MediationAdapterListener listener);

    void loadBannerWithSize(ObjectWrapper context, AdSizeParcel adSize, AdRequestParcel request, String adUnitId, MediationAdapterListener listener);

    void loadInterstitialAd(ObjectWrapper context, AdRequestParcel request, String adUnitId, MediationAdapterListener listener);

    boolean isInitialized();

    /**
     * Transaction 31; list arrives as typed NativeAdAssetParcel entries, unlike the string lists
     * of loadAdWithExtras and setEventListeners.
     */
    void loadNativeAd(ObjectWrapper context, NativeAdListener listener, List list);

    void loadRewardedAd(ObjectWrapper context, AdRequestParcel request, String adUnitId, MediationAdapterListener listener);

    void loadRewardedInterstitialAd(ObjectWrapper context, AdRequestParcel request, String adUnitId, MediationAdapterListener listener);

    void loadSplashAd(AdRequestParcel request, String adUnitId, String credentials);

    void pauseAd(ObjectWrapper context);

    void setContext(ObjectWrapper context);

    void setEventListeners(ObjectWrapper context, OnAdEventListener listener, List list);

    void setMuted(boolean muted);

    NativeCustomTemplateAd getAdapterResponse();

    AdMetadataParcel getAdMetadata();

    Bundle getAdInfo();

    MediationResponseParcel getMediationResponse();

    Bundle getExtras();

    VersionInfoParcel getSdkVersion();

    Bundle getSdkInfo();

    VersionInfoParcel getAdapterVersion();

    ConfigParcel getVersionInfo();

    void cancel();

    void initialize(ObjectWrapper context);
    void stop();

    void release();
}
