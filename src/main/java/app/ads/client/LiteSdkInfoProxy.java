/*
 * Caller-side proxy that binds a binder to the lite SDK info descriptor.
 */
package app.ads.client;

import ads.ipc.BinderProxyBase;

import android.os.IBinder;

public final class LiteSdkInfoProxy extends BinderProxyBase implements LiteSdkInfo {
	LiteSdkInfoProxy( IBinder iBinder) {
		super(iBinder, "com.google.android.gms.ads.internal.client.ILiteSdkInfo");
	}
}
