/*
 * Base for local custom template ad implementations, and converter from a raw IBinder to the
 * NativeCustomTemplateAd interface.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;

public abstract class NativeCustomTemplateAdStub extends InterfaceStub implements NativeCustomTemplateAd {
    public static NativeCustomTemplateAd asInterface(IBinder iBinder) {
        // A null binder maps to a null interface rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
        // In the same process the binder is the implementation itself and is returned directly;
        // otherwise calls go through a proxy that parcels each one.
        if (queryLocalInterface instanceof NativeCustomTemplateAd) {
            return (NativeCustomTemplateAd) queryLocalInterface;
        }
        return new NativeCustomTemplateAdProxy(iBinder);
    }

    protected NativeCustomTemplateAdStub() {
        // Registers under the interface's descriptor, the one asInterface looks up.
        super("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
    }
}
