/*
 * Caller-side proxy that binds a binder to the full-screen content callback descriptor and
 * declares no calls itself.
 */
package app.ads.client;

import ads.ipc.BinderProxyBase;

import android.os.IBinder;

public final class FullScreenContentCallbackProxy extends BinderProxyBase implements FullScreenContentCallback {
	FullScreenContentCallbackProxy( IBinder iBinder) {
		super(iBinder, "com.google.android.gms.ads.internal.client.IFullScreenContentCallback");
	}
}
