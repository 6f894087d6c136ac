/*
 * Runnable that reads the manager's listener when it runs, sends failure code 1 if one is set, and
 * logs a RemoteException rather than rethrowing it.
 */
package app.ads.client;

import util.AdsLog;

import android.os.RemoteException;

final class LoadFailureNotifier implements Runnable {
	final LiteAdManager owner;

	LoadFailureNotifier(LiteAdManager liteAdManager) {
		this.owner = liteAdManager;
	}

	@Override
	public final void run() {
		if (LiteAdManager.getListener(this.owner) != null) {
			try {
				LiteAdManager.getListener(this.owner).onAdFailedToLoad(1);
			} catch (RemoteException e) {
				AdsLog.logFailure("Could not notify onAdFailedToLoad event.", e);
			}
		}
	}
}
