/*
 * Broker call that yields an ad overlay for an activity by one of three paths. Offline, it records
 * the overlay as unavailable and returns null. Remotely, it asks the creator service. Locally, it
 * picks a source by flag.
 */
package app.ads.client;

import dynamic.ObjectWrapper;
import dynamic.ObjectWrappers;
import ipc.AdOverlayCreator;
import ipc.AdOverlayCreatorStub;
import ipc.AdOverlayStub;
import ipc.ErrorReporter;
import ads.ipc.FlagBase;
import ipc.Flags;

import util.DynamiteLoadException;
import util.DynamiteLoader;

import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;

final class OverlayAdLoader extends BrokerCall {
	final Activity activity;
	final ClientApiBroker owner;

	OverlayAdLoader(ClientApiBroker owner, Activity activity) {
		super();
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	protected final Object runOffline() {
		ClientApiBroker.recordUnavailable(this.activity, "ad_overlay");
		return null;
	}

	@Override
	public final Object runRemote(AdCreatorService adCreatorService) {
		return adCreatorService.createAdOverlay(ObjectWrappers.wrap(this.activity));
	}

	@Override
	public final Object runLocal() {
		// Flags are initialized with the activity before the flag below is read.
		Flags.initialize(this.activity);
		FlagBase flagBase = Flags.CHIMERA_AD_OVERLAY;
		// When the flag is on, the overlay creator is loaded from Google Play services; otherwise the local factory is used.
		if (((Boolean) ClientConfig.flags().get(flagBase)).booleanValue()) {
			try {
				ObjectWrapper wrapper = ObjectWrappers.wrap(this.activity);
				// Loads the creator by class name and converts its binder through the lambda, then
				// converts the overlay binder the creator returns.
				return AdOverlayStub.asInterface(((AdOverlayCreator) DynamiteLoader.load(this.activity, "com.google.android.gms.ads.ChimeraAdOverlayCreatorImpl",
						binder -> AdOverlayCreatorStub.asInterface((IBinder) binder))).newAdOverlay(wrapper));
			} catch (DynamiteLoadException | RemoteException | NullPointerException e) {
				// On failure, the broker's error reporter is replaced with one built from the
				// application context, and null is returned without trying the local factory.
				ClientApiBroker.setErrorReporter(this.owner, ErrorReporter.forContext(this.activity.getApplicationContext()));
				ClientApiBroker.getErrorReporter(this.owner).report(e, "ClientApiBroker.createAdOverlay");
				return null;
			}
		}
		ClientApiBroker broker = this.owner;
		Activity activity = this.activity;
		return ClientApiBroker.getOverlayFactory(broker).create(activity);
	}
}
