/*
 * Base for local binder services: it registers itself under a descriptor, checks that descriptor
 * on incoming user transactions and hands them to dispatchTransaction for subclasses to decode.
 */
package ads.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
    protected InterfaceStub(String str) {
        // Attaching makes queryLocalInterface with the same descriptor return this object, so
        // same-process callers skip parceling.
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        throw null;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above the user range are system transactions handled by Binder itself
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            // Throws SecurityException when the incoming parcel was written for a different
            // interface descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(i, parcel, parcel2, i2);
    }
}
