/*
 * Receiving side of the app event callback: asInterface returns the local listener when the binder
 * is in this process, otherwise a proxy.
 */
package app.ads.client;

import ads.ipc.InterfaceStub;
import ads.ipc.ParcelHelper;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AppEventListenerStub extends InterfaceStub implements AppEventListener {
	public AppEventListenerStub() {
		super("com.google.android.gms.ads.internal.client.IAppEventListener");
	}

	public static AppEventListener asInterface(IBinder iBinder) {
		IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
		if (iInterface instanceof AppEventListener) {
			return (AppEventListener) iInterface;
		}
		return new AppEventListenerProxy(iBinder);
	}

	@Override
	protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
		// Transaction 1 carries the two strings in the order they were written, and enforceDataEnd
		// runs before the callback; any other code returns false without a reply.
		if (i == 1) {
			String readString = parcel.readString();
			String readString2 = parcel.readString();
			ParcelHelper.enforceDataEnd(parcel);
			onAppEvent(readString, readString2);
			parcel2.writeNoException();
			return true;
		}
		return false;
	}
}
