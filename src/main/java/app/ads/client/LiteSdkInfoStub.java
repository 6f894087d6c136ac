/*
 * Receiving side of the lite SDK info interface. asInterface maps null to null, a binder in this
 * process to its local object, and any other binder to a proxy.
 */
package app.ads.client;

import ipc.AdapterCreator;
import ads.ipc.ParcelHelper;
import ads.ipc.InterfaceStub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class LiteSdkInfoStub extends InterfaceStub implements LiteSdkInfo {
	public LiteSdkInfoStub() {
		super("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
	}

	public static  LiteSdkInfo asInterface( IBinder iBinder) {
		if (iBinder == null) {
			return null;
		}
		IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
		if (queryLocalInterface instanceof LiteSdkInfo) {
			return (LiteSdkInfo) queryLocalInterface;
		}
		return new LiteSdkInfoProxy(iBinder);
	}

	@Override
	protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
		switch (i) {
			case 1:
				// Each reply writes the no-exception header before its payload, which is the order
				// a reader expects; code 1 returns a version parcel and code 2 returns an adapter
				// creator binder.
				SdkVersionParcel liteSdkVersion = getLiteSdkVersion();
				parcel2.writeNoException();
				ParcelHelper.writeParcelable(parcel2, liteSdkVersion);
				return true;
			case 2:
				AdapterCreator adapterCreator = getAdapterCreator();
				parcel2.writeNoException();
				ParcelHelper.writeBinder(parcel2, adapterCreator);
				return true;
			default:
				return false;
		}
	}
}
