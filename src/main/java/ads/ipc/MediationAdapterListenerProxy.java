/*
 * Client-side listener that forwards each callback across the binder. It obtains a parcel from
 * BinderProxyBase, writes the arguments in order and sends them under a fixed transaction code
 * through transact. Callbacks without arguments send an empty parcel, and the receiving side must
 * read the fields in the same order and under the same codes.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.Parcel;

import app.ads.client.AdInfoParcel;

/**
 * Client proxy for com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener
 */
public final class MediationAdapterListenerProxy extends BinderProxyBase implements MediationAdapterListener {
    MediationAdapterListenerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
    }

    @Override
    public final void onAdapterResponse(NativeCustomTemplateAd response, String adUnitId) {
        Parcel data = obtainParcel();
        ParcelHelper.writeNullableInterface(data, response);
        data.writeString(adUnitId);
        // Code 10 carries the response before the ad unit id; swapping these writes would misalign
        // the receiver's reads.
        transact(10, data);
    }

    @Override
    public final void onAdapterErrorCode(int errorCode) {
        Parcel data = obtainParcel();
        data.writeInt(errorCode);
        transact(3, data);
    }

    @Override
    public final void onAdInfo(AdInfoParcel adInfo) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, adInfo);
        transact(23, data);
    }

    @Override
    public final void onAdLoaded() {
        transact(1, obtainParcel());
    }

    @Override
    public final void onAdOpened() {
        transact(2, obtainParcel());
    }

    @Override
    public final void onAdClicked() {
        transact(6, obtainParcel());
    }

    @Override
    public final void onAdClosed() {
        transact(5, obtainParcel());
    }

    @Override
    public final void onAdFailedToLoad(int errorCode, String message) {
        Parcel data = obtainParcel();
        data.writeInt(errorCode);
        data.writeString(message);
        // Code 22 pairs the error code with a message, while code 3 sends the error code alone.
        transact(22, data);
    }

    @Override
    public final void onAppEvent(String key, String value) {
        Parcel data = obtainParcel();
        data.writeString(key);
        data.writeString(value);
        transact(9, data);
    }

    @Override
    public final void onAdImpression() {
        transact(8, obtainParcel());
    }
}
