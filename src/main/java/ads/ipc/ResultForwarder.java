/*
 * Passes the value of each CallbackResult on to an AdListener. A RemoteException from the listener
 * is logged with an empty message and swallowed, so onResult's caller never sees the remote
 * failure.
 */
package ads.ipc;

import android.os.RemoteException;

import callbacks.ResultCallback;
import logging.Logger;
import results.CallbackResult;

final class ResultForwarder implements ResultCallback {

    final AdListener listener;

    final MediationAdapterListener adapterListener;

    ResultForwarder(AdsManager adsManager, AdListener listener, MediationAdapterListener adapterListener) {
        this.listener = listener;
        this.adapterListener = adapterListener;
    }

    @Override
    public final void onResult(CallbackResult result) {
        try {
            this.listener.onResult(result.getValue());
        } catch (RemoteException e) {
            Logger.error("", e);
        }
    }
}
