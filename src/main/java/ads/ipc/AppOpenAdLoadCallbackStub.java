/*
 * Base for local app-open ad load callbacks, and converter from a raw IBinder to that callback
 * interface: the local object is returned in-process and a proxy otherwise.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AppOpenAdLoadCallbackStub extends InterfaceStub implements AppOpenAdLoadCallback {
    public static AppOpenAdLoadCallback asInterface(IBinder iBinder) {
        // A null binder yields a null callback rather than a proxy around nothing.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
        if (queryLocalInterface instanceof AppOpenAdLoadCallback) {
            return (AppOpenAdLoadCallback) queryLocalInterface;
        }
        return new AppOpenAdLoadCallbackProxy(iBinder);
    }

    protected AppOpenAdLoadCallbackStub() {
        // Registers under the interface's descriptor, the one asInterface looks up.
        super("com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
    }
}
