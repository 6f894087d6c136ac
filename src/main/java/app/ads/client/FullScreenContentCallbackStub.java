/*
 * Receiving side of the full-screen content callback, turning transaction codes into callback
 * calls.
 */
package app.ads.client;

import ads.ipc.InterfaceStub;
import ads.ipc.ParcelHelper;

import android.os.Parcel;

public abstract class FullScreenContentCallbackStub extends InterfaceStub implements FullScreenContentCallback {
	public FullScreenContentCallbackStub() {
		super("com.google.android.gms.ads.internal.client.IFullScreenContentCallback");
	}

	@Override
	protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
		switch (i) {
			// Only code 1 carries a payload, an ad info parcel that is read before the end check;
			// codes 2 to 5 have no arguments, and any other code returns false without writing a
			// reply.
			case 1:
				AdInfoParcel adInfoParcel = (AdInfoParcel) ParcelHelper.readParcelable(parcel, AdInfoParcel.CREATOR);
				ParcelHelper.enforceDataEnd(parcel);
				onAdEvent(adInfoParcel);
				break;
			case 2:
				onAdClicked();
				break;
			case 3:
				onAdDismissedAfterShow();
				break;
			case 4:
				onAdDismissed();
				break;
			case 5:
				onAdVisible();
				break;
			default:
				return false;
		}
		parcel2.writeNoException();
		return true;
	}
}
