/*
 * Converts a raw binder to the out-of-context tester creator proxy. Null gives null, and a local
 * interface that is already such a proxy is returned as is; any other binder is wrapped in a new
 * proxy.
 */
package app.ads.client;

import util.BinderConverter;

import android.os.IBinder;
import android.os.IInterface;

public final class OutOfContextTesterCreator implements BinderConverter {
	@Override
	public final  Object convert( Object iBinder) {
		OutOfContextTesterCreatorProxy creatorProxy = null;
		if (iBinder == null) {
			return creatorProxy;
		}
		IInterface queryLocalInterface = ((IBinder) iBinder).queryLocalInterface("com.google.android.gms.ads.internal.client.IOutOfContextTesterCreator");
		if (queryLocalInterface instanceof OutOfContextTesterCreatorProxy) {
			return (OutOfContextTesterCreatorProxy) queryLocalInterface;
		}
		return new OutOfContextTesterCreatorProxy( (IBinder) iBinder);
	}
}
