/*
 * Client-side binder proxy bound to the app-open ad load callback descriptor; declares no calls
 * itself.
 */
package ads.ipc;

import android.os.IBinder;

public final class AppOpenAdLoadCallbackProxy extends BinderProxyBase implements AppOpenAdLoadCallback {
    AppOpenAdLoadCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
    }
}
