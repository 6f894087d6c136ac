/*
 * Task posted by LiteVersionCallback that reads the holder's listener when run, sends it failure
 * code 1 if one is set, and logs a RemoteException instead of rethrowing it.
 */
package app.ads.client;

import util.AdsLog;

import android.os.RemoteException;

final class AdFailedNotifier implements Runnable {
	final LiteVersionCallback owner;

	AdFailedNotifier(LiteVersionCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (AdCallbackHolder.getListener(this.owner.owner) != null) {
			try {
				AdCallbackHolder.getListener(this.owner.owner).onAdFailedToLoad(1);
			} catch (RemoteException e) {
				AdsLog.logFailure("Could not notify onAdFailedToLoad event.", e);
			}
		}
	}
}
