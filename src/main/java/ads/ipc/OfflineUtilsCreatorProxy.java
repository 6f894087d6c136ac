/*
 * Client proxy that asks the remote creator for an OfflineUtils object. It writes the context and
 * the media content, sends code 1 and waits for the reply, then turns the returned binder into a
 * local object or an OfflineUtilsProxy.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import wrapper.ObjectWrapper;

/**
 * Client proxy for com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator
 */
public final class OfflineUtilsCreatorProxy extends BinderProxyBase implements OfflineUtilsCreator {
    OfflineUtilsCreatorProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator");
    }

    @Override
    public final OfflineUtils createOfflineUtils(ObjectWrapper context, MediaContentParcel mediaContent, int clientVersion) {
        Parcel data = obtainParcel();
        ParcelHelper.writeNullableInterface(data, context);
        ParcelHelper.writeNullableInterface(data, mediaContent);
        data.writeInt(244410000);
        Parcel reply = transactForResult(1, data);
        IBinder binder = reply.readStrongBinder();
        OfflineUtils result;
        // A null binder in the reply makes the method return null.
        if (binder == null) {
            result = null;
        } else {
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtils");
            result = iface instanceof OfflineUtils ? (OfflineUtils) iface : new OfflineUtilsProxy(binder);
        }
        // The reply is recycled only after the binder has been read from it, because reading from
        // a recycled parcel is not allowed.
        reply.recycle();
        return result;
    }
}
