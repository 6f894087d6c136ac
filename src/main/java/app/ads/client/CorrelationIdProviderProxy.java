/*
 * Client proxy that binds a binder to the correlation id provider descriptor and declares no calls
 * of its own.
 */
package app.ads.client;

import ads.ipc.BinderProxyBase;

import android.os.IBinder;
import android.os.IInterface;

public final class CorrelationIdProviderProxy extends BinderProxyBase implements IInterface {
	CorrelationIdProviderProxy( IBinder iBinder) {
		super(iBinder, "com.google.android.gms.ads.internal.client.ICorrelationIdProvider");
	}
}
