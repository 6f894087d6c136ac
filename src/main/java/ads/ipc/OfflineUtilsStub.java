/*
 * Base for local OfflineUtils implementations, with asInterface choosing between the in-process
 * object and an OfflineUtilsProxy over the binder; a null binder yields null.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Server stub for com.google.android.gms.ads.internal.offline.IOfflineUtils
 */
public abstract class OfflineUtilsStub extends InterfaceStub implements OfflineUtils {
    public static OfflineUtils asInterface(IBinder binder) {
        if (binder == null) return null;
        // This descriptor is the same string the constructor passes to InterfaceStub.
        IInterface iface = binder.queryLocalInterface(
                "com.google.android.gms.ads.internal.offline.IOfflineUtils");
        return iface instanceof OfflineUtils ? (OfflineUtils) iface
                : new OfflineUtilsProxy(binder);
    }

    /**
     * Passes the interface's descriptor to the base class.
     */
    protected OfflineUtilsStub() {
        super("com.google.android.gms.ads.internal.offline.IOfflineUtils");
    }
}
