/*
 * Hands each CallbackResult's value to an AdCallback and keeps the AdsManager and
 * MediationAdapterListener it was built with in final fields. A RemoteException raised by the
 * callback is logged with an empty message instead of propagating.
 */
package ads.ipc;

import android.os.RemoteException;

import callbacks.ResultCallback;
import logging.Logger;
import results.CallbackResult;

final class ResultForwarder3 implements ResultCallback {

    final AdCallback callback;

    final MediationAdapterListener adapterListener;

    final AdsManager manager;

    ResultForwarder3(AdsManager adsManager, AdCallback callback, MediationAdapterListener adapterListener) {
        this.callback = callback;
        this.adapterListener = adapterListener;
        this.manager = adsManager;
    }

    @Override
    public final void onResult(CallbackResult result) {
        try {
            this.callback.onResult(result.getValue());
        } catch (RemoteException e) {
            Logger.error("", e);
        }
    }
}
