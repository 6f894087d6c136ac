/*
 * Loader that never loads: each load call logs a fixed message and posts an AdFailedNotifier. The
 * getters report no adapter, no response id and not loading.
 */
package app.ads.client;

import util.AdsLog;
import util.MainThread;

// Loader handed out when Google Play services cannot serve ads; every load reports a failure.
final class LiteVersionCallback extends AdLoaderStub {
	final AdCallbackHolder owner;

	LiteVersionCallback(AdCallbackHolder adCallbackHolder) {
		super();
		this.owner = adCallbackHolder;
	}

	@Override
	public final void onLiteVersionAlert(AdRequestParcel adRequestParcel) {
		reportLiteVersionError(adRequestParcel, 1);
	}

	@Override
	public final String getAdapterName() {
		return null;
	}

	@Override
	public final void reportLiteVersionError(AdRequestParcel adRequestParcel, int i) {
		AdsLog.logMessage("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
		// Posted so the listener is called on the main thread after this method returns; the
		// notifier sends code 1 whatever value i holds.
		MainThread.handler.post(new AdFailedNotifier(this));
	}

	@Override
	public final String getResponseId() {
		return null;
	}

	@Override
	public final boolean isLoading() {
		return false;
	}
}
