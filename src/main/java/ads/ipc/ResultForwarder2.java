/*
 * Forwards result.getValue() to the stored AdListener whenever onResult runs; the listener's
 * RemoteException is caught and logged with an empty message, so a failure on the remote side
 * never propagates to the caller.
 */
package ads.ipc;

import android.os.RemoteException;

import callbacks.ResultCallback;
import logging.Logger;
import results.CallbackResult;

final class ResultForwarder2 implements ResultCallback {

    final AdListener listener;

    final MediationAdapterListener adapterListener;

    ResultForwarder2(AdsManager adsManager, AdListener listener, MediationAdapterListener adapterListener) {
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
