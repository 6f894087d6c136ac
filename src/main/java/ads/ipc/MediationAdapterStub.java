/*
 * Server-side dispatcher for the mediation adapter binder interface: dispatchTransaction maps each
 * known transaction code to one abstract MediationAdapter method that a subclass implements. For
 * each code it reads the arguments from the incoming parcel in a fixed order, turns binders into
 * local objects or proxies, checks what is left of the parcel, calls the method, then writes a
 * no-exception header followed by any result. Codes 15, 16 and 22 answer with fixed results
 * without calling the subclass, and codes outside the switch, 29 among them, return false.
 */
package ads.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.ads.client.AdRequestParcel;
import app.ads.client.AdSizeParcel;
import app.ads.client.ConfigParcel;
import wrapper.ObjectWrapper;

import java.util.ArrayList;

/**
 * Server stub for com.google.android.gms.ads.internal.mediation.client.IMediationAdapter
 */
public abstract class MediationAdapterStub extends InterfaceStub implements MediationAdapter {
    public MediationAdapterStub() {
        super("com.google.android.gms.ads.internal.mediation.client.IMediationAdapter");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                // The context binder is converted through ObjectWrapper.Stub.asInterface; parcels
                // carry no field names, so the read order must match the writer exactly.
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdSizeParcel adSize = (AdSizeParcel) ParcelHelper.readParcelable(data, AdSizeParcel.CREATOR);
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                // readString may return null, and that null is passed on to the subclass without a
                // check.
                String adUnitId = data.readString();
                // The listener is unwrapped by hand: a null binder gives a null listener, a local
                // MediationAdapterListener is used directly, and any other binder is wrapped in
                // MediationAdapterListenerProxy so that callbacks travel back over IPC.
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                // Runs after the last expected field is read and before the subclass is called, so
                // it examines only what remains beyond those fields.
                ParcelHelper.checkNoDataAvail(data);
                // Code 1 is the banner load that takes a size but no credentials string; code 6
                // reads one more string before the listener.
                loadBannerWithSize(context, adSize, request, adUnitId, listener);
                reply.writeNoException();
                break;
            }
            case 2: {
                // Result codes call the method first and write the header afterwards, so the
                // result follows the no-exception marker in the reply.
                ObjectWrapper result = getContext();
                reply.writeNoException();
                ParcelHelper.writeNullableInterface(reply, result);
                break;
            }
            case 3: {
                // Code 3 reads the same four fields, context, request, ad unit id and listener, as
                // codes 28, 32 and 38; they differ only in which method receives them.
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                ParcelHelper.checkNoDataAvail(data);
                loadInterstitialAd(context, request, adUnitId, listener);
                reply.writeNoException();
                break;
            }
            case 4: {
                // Codes 4, 5, 8, 9 and 12 take no arguments, so they read nothing and call no
                // check on the incoming parcel.
                pause();
                reply.writeNoException();
                break;
            }
            case 5: {
                cancel();
                reply.writeNoException();
                break;
            }
            case 6: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdSizeParcel adSize = (AdSizeParcel) ParcelHelper.readParcelable(data, AdSizeParcel.CREATOR);
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                // Code 6 reads a second string between the ad unit id and the listener and passes
                // it as the credentials argument of loadBannerAd.
                String publisherId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                ParcelHelper.checkNoDataAvail(data);
                // Arguments are passed in the order they were read, so adSize comes before
                // request, as in code 1.
                loadBannerAd(context, adSize, request, adUnitId, publisherId, listener);
                reply.writeNoException();
                break;
            }
            case 7: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                // Code 7 is code 3 plus this extra string, routed to loadAdWithCredentials.
                String publisherId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                ParcelHelper.checkNoDataAvail(data);
                loadAdWithCredentials(context, request, adUnitId, publisherId, listener);
                reply.writeNoException();
                break;
            }
            case 8: {
                // Code 8 calls destroy; the stub has no fields of its own, so nothing here is
                // reset.
                destroy();
                reply.writeNoException();
                break;
            }
            case 9: {
                stop();
                reply.writeNoException();
                break;
            }
            case 10: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                // Code 10 obtains its listener through OnAdEventListenerStub.asInterface and reads
                // the trailing string after it, the reverse of the order in codes 6 and 7.
                OnAdEventListener listener = OnAdEventListenerStub.asInterface(data.readStrongBinder());
                String eventString = data.readString();
                ParcelHelper.checkNoDataAvail(data);
                // eventString is that trailing string and becomes the last argument of
                // loadAdWithListener.
                loadAdWithListener(context, request, adUnitId, listener, eventString);
                reply.writeNoException();
                break;
            }
            case 11: {
                // Code 11 starts directly with the request; no context binder is read.
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                ParcelHelper.checkNoDataAvail(data);
                loadAdFromRequest(request, adUnitId);
                reply.writeNoException();
                break;
            }
            case 12: {
                release();
                reply.writeNoException();
                break;
            }
            case 13: {
                // Code 13 queries isInitialized before writing the header, so an exception thrown
                // there leaves the reply without one.
                boolean isInit = isInitialized();
                reply.writeNoException();
                // The boolean travels as an int: true becomes 1 and false becomes 0.
                reply.writeInt(isInit ? 1 : 0);
                break;
            }
            case 14: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                String publisherId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                // Code 14 reads an ExtrasParcel and then a string list after the listener, and the
                // writer must keep that order.
                ExtrasParcel extras = (ExtrasParcel) ParcelHelper.readParcelable(data, ExtrasParcel.CREATOR);
                // createStringArrayList yields null when the writer sent a null list, and that
                // null is passed through.
                ArrayList<String> strings = data.createStringArrayList();
                ParcelHelper.checkNoDataAvail(data);
                loadAdWithExtras(context, request, adUnitId, publisherId, listener, extras, strings);
                reply.writeNoException();
                break;
            }
            case 15: {
                // Codes 15 and 16 answer with a null interface without consulting the subclass.
                reply.writeNoException();
                ParcelHelper.writeNullableInterface(reply, null);
                break;
            }
            case 16: {
                reply.writeNoException();
                ParcelHelper.writeNullableInterface(reply, null);
                break;
            }
            case 17: {
                Bundle result = getAdInfo();
                reply.writeNoException();
                // Bundle results of codes 17, 18 and 19 go through writeNullableParcelable after
                // the header.
                ParcelHelper.writeNullableParcelable(reply, result);
                break;
            }
            case 18: {
                Bundle result = getSdkInfo();
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, result);
                break;
            }
            case 19: {
                Bundle result = getExtras();
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, result);
                break;
            }
            case 20: {
                // Code 20 carries the request, the ad unit id and a second string, with no context
                // or listener.
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                String publisherId = data.readString();
                ParcelHelper.checkNoDataAvail(data);
                loadSplashAd(request, adUnitId, publisherId);
                reply.writeNoException();
                break;
            }
            case 21: {
                // Codes 21, 30, 37 and 39 each read a single context binder and hand it to
                // setContext, pauseAd, initialize or resume respectively.
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelHelper.checkNoDataAvail(data);
                setContext(context);
                reply.writeNoException();
                break;
            }
            case 22: {
                reply.writeNoException();
                // Code 22 always replies with the integer 0 without calling the subclass.
                reply.writeInt(0);
                break;
            }
            case 23: {
                ObjectWrapper appContext = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                // Code 23 reads the context, the event listener and the string list in that order
                // for setEventListeners.
                OnAdEventListener appListener = OnAdEventListenerStub.asInterface(data.readStrongBinder());
                ArrayList<String> strings = data.createStringArrayList();
                ParcelHelper.checkNoDataAvail(data);
                setEventListeners(appContext, appListener, strings);
                reply.writeNoException();
                break;
            }
            case 24: {
                NativeCustomTemplateAd result = getAdapterResponse();
                reply.writeNoException();
                // Code 24 writes the adapter response as an interface, so a binder for it goes
                // into the reply.
                ParcelHelper.writeNullableInterface(reply, result);
                break;
            }
            case 25: {
                boolean isMuted = ParcelHelper.readBoolean(data);
                ParcelHelper.checkNoDataAvail(data);
                setMuted(isMuted);
                reply.writeNoException();
                break;
            }
            case 26: {
                ConfigParcel config = getVersionInfo();
                reply.writeNoException();
                ParcelHelper.writeNullableInterface(reply, config);
                break;
            }
            case 27: {
                MediationResponseParcel result = getMediationResponse();
                reply.writeNoException();
                ParcelHelper.writeNullableInterface(reply, result);
                break;
            }
            case 28: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                ParcelHelper.checkNoDataAvail(data);
                loadAppOpenAd(context, request, adUnitId, listener);
                reply.writeNoException();
                break;
            }
            case 30: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelHelper.checkNoDataAvail(data);
                // Code 30 passes a context to pauseAd, unlike code 4, whose pause takes no
                // arguments.
                pauseAd(context);
                reply.writeNoException();
                break;
            }
            case 31: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                NativeAdListener listener = NativeAdListenerStub.asInterface(data.readStrongBinder());
                // Code 31 reads its asset list with createTypedArrayList over
                // NativeAdAssetParcel.CREATOR, so each element is rebuilt from the parcel.
                ArrayList<NativeAdAssetParcel> assets = data.createTypedArrayList(NativeAdAssetParcel.CREATOR);
                ParcelHelper.checkNoDataAvail(data);
                loadNativeAd(context, listener, assets);
                reply.writeNoException();
                break;
            }
            case 32: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                ParcelHelper.checkNoDataAvail(data);
                loadRewardedInterstitialAd(context, request, adUnitId, listener);
                reply.writeNoException();
                break;
            }
            case 33: {
                // The version results of codes 33 and 34 are written as nullable parcelables after
                // the header.
                VersionInfoParcel version = getSdkVersion();
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, version);
                break;
            }
            case 34: {
                VersionInfoParcel version = getAdapterVersion();
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, version);
                break;
            }
            case 35: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                // Code 35 has the same layout as code 6 but calls loadAdWithOptions.
                AdSizeParcel adSize = (AdSizeParcel) ParcelHelper.readParcelable(data, AdSizeParcel.CREATOR);
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                String publisherId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                MediationAdapterListener listener;
                if (listenerBinder == null) {
                    listener = null;
                } else {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                ParcelHelper.checkNoDataAvail(data);
                loadAdWithOptions(context, adSize, request, adUnitId, publisherId, listener);
                reply.writeNoException();
                break;
            }
            case 36: {
                AdMetadataParcel metadata = getAdMetadata();
                reply.writeNoException();
                ParcelHelper.writeNullableInterface(reply, metadata);
                break;
            }
            case 37: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelHelper.checkNoDataAvail(data);
                // Code 37 hands the context to initialize; the stub does not record that it ran,
                // so code 13 answers solely from the subclass.
                initialize(context);
                reply.writeNoException();
                break;
            }
            case 38: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                AdRequestParcel request = (AdRequestParcel) ParcelHelper.readParcelable(data, AdRequestParcel.CREATOR);
                String adUnitId = data.readString();
                IBinder listenerBinder = data.readStrongBinder();
                // Code 38 starts from null and replaces it only for a non-null binder, which gives
                // the same result as the if/else form of the other codes.
                MediationAdapterListener listener = null;
                if (listenerBinder != null) {
                    IInterface iface = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    listener = iface instanceof MediationAdapterListener ? (MediationAdapterListener) iface : new MediationAdapterListenerProxy(listenerBinder);
                }
                ParcelHelper.checkNoDataAvail(data);
                loadRewardedAd(context, request, adUnitId, listener);
                reply.writeNoException();
                break;
            }
            case 39: {
                ObjectWrapper context = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelHelper.checkNoDataAvail(data);
                resume(context);
                reply.writeNoException();
                break;
            }
            default:
                // Codes outside the switch, 29 included, return false without touching either
                // parcel.
                return false;
        }
        return true;
    }
}
