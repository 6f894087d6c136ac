/*
 * Base for local creator implementations, plus asInterface, which returns null for a null binder,
 * the local object when the binder lives in this process, and an OfflineUtilsCreatorProxy
 * otherwise.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Server stub for com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator
 */
public abstract class OfflineUtilsCreatorStub extends InterfaceStub implements OfflineUtilsCreator {
    public static OfflineUtilsCreator asInterface(IBinder binder) {
        if (binder == null) return null;
        // This descriptor is the same string the constructor passes to InterfaceStub.
        IInterface iface = binder.queryLocalInterface(
                "com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator");
        return iface instanceof OfflineUtilsCreator ? (OfflineUtilsCreator) iface
                : new OfflineUtilsCreatorProxy(binder);
    }

    /**
     * Passes the interface's descriptor to the base class.
     */
    protected OfflineUtilsCreatorStub() {
        super("com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator");
    }
}
