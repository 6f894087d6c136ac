/*
 * Client side of the custom template ad binder interface: each method writes its arguments into a
 * fresh parcel, sends it under a fixed transaction code, reads the reply and recycles it.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.Parcel;

import wrapper.WrappedObject;

public final class NativeCustomTemplateAdProxy extends BinderProxyBase implements NativeCustomTemplateAd {
    NativeCustomTemplateAdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
    }

    @Override
    public final String getCustomTemplateId() {
        // Codes 4, 9 and 10 must match the numbering the remote stub dispatches on, or the call
        // reaches the wrong method.
        Parcel transact = transact(4, createParcel());
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean performClick(WrappedObject wrapper) {
        Parcel createParcel = createParcel();
        ParcelHelper.writeStrongInterface(createParcel, wrapper);
        Parcel transact = transact(10, createParcel);
        boolean result = ParcelHelper.readBoolean(transact);
        transact.recycle();
        return result;
    }

    @Override
    public final WrappedObject getMediaView() {
        Parcel transact = transact(9, createParcel());
        // The binder is read before recycling, since a recycled parcel's contents can't be relied
        // on.
        WrappedObject mediaView = WrappedObject.ObjectWrapperStub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return mediaView;
    }
}
